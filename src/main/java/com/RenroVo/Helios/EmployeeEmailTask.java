/*
 * Emails each given check-in in turn on a background thread, then hands the location id of the
 * last one to HeliosActivity on the UI thread.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class EmployeeEmailTask extends AsyncTask<Long, Void, Long>
{
	JonSimonGMailSender sender;
	HeliosActivity helios;
	Context ctxt;
	
	public EmployeeEmailTask (Context app_ctxt, HeliosActivity this_helios)
	{
		this.ctxt = app_ctxt;
		this.helios = this_helios;
	}
	
	public void onPostExecute(Long sentLocationid)
	{
		helios.handleEmailTaskComplete(sentLocationid);
	}
	
	/**
	 * Returns -1 when building or sending the email throws, so a failure is logged rather than
	 * raised.
	 */
	private Long processCheckin(Long checkinid)
	{
		Long locationid = (long) -1;
		try {
			HeliosCheckinEmail checkinEmail = new HeliosCheckinEmail(this.ctxt, checkinid);
			checkinEmail.sendEmail(this.ctxt, false);
			locationid = checkinEmail.getCheckinLocationId();
		} catch (Exception e) {
			Log.e("EmployeeEmailTask", "" + e.getMessage());
		}
		return locationid;
	}
	
	@Override
	protected Long doInBackground(Long ... checkinids) 
	{
	   	int numCheckins = checkinids.length;
		Long sentLocationid = (long) -1;
	   	// Only the last id's result is kept: for ids 4 and 7 the result comes from 7. With no ids
	   	// it stays -1.
	   	for (int i=0; i < numCheckins; i++){
	   		sentLocationid = processCheckin(checkinids[i]);
	   	}
		return sentLocationid;
	}
	
}

/*
 * Runs the roster download for one employee on a background thread with its own EmployeeHelper,
 * and closes that helper whether process succeeds or throws. It reports the stored-place count
 * back on the UI thread. Five constructors cover five screen types, and onPostExecute forwards the
 * count to the one screen that was set. Failures inside the background step are logged and
 * reported as a count of zero rather than raised.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.RenroVo.Helios.gridview.FolderView;

/**
 * Runs EmployeeRosterUpdate.process off the main thread and hands the number of places it stored
 * to the screen that started it. Each constructor sets exactly one listener field and leaves the
 * others null.
 */
public class EmployeeEmailReceiveTask extends AsyncTask<String, Void, Long >
{
	Context ctxt;
	long employeeid;
	LocationsList locationsList;
	VegaLocationsList vegaLocationsList;
	VodaRetentionLocationList vodalocation;
	NinetyNineAcresBrokersLocationList ninetyninelocation;
	FolderView folderview;
	/**
	 * Created inside doInBackground and kept as a field so the catch block can close it.
	 */
	EmployeeHelper helper;
	/**
	 * These three values are passed unchanged to EmployeeRosterUpdate.process.
	 */
	SharedPreferences prefs;
	String deviceId;
	String phoneNumber;


	/**
	 * The five constructors differ only in which listener type they accept. The listener passed in
	 * may itself be null, and then no screen is told the result.
	 */
	public EmployeeEmailReceiveTask (Context app_ctxt, long employeeid,
									 LocationsList this_locationsList,
									 SharedPreferences prefs,
									 String deviceId, String phoneNumber)
	{
		this.ctxt = app_ctxt;
		this.employeeid = employeeid;
		this.locationsList = this_locationsList;
		vegaLocationsList=null;
		vodalocation=null;
		folderview=null;
		ninetyninelocation=null;
		this.prefs = prefs;
		this.deviceId=deviceId;
		this.phoneNumber=phoneNumber;
	}
	public EmployeeEmailReceiveTask (Context app_ctxt, long employeeid,
									 VegaLocationsList this_locationsList,
									 SharedPreferences prefs,
									 String deviceId, String phoneNumber)
	{
		this.ctxt = app_ctxt;
		this.employeeid = employeeid;
		this.locationsList=null;
		this.folderview=null;
		vodalocation=null;
		vegaLocationsList = this_locationsList;
		ninetyninelocation=null;
		this.prefs = prefs;
		this.deviceId=deviceId;
		this.phoneNumber=phoneNumber;
	}
	public EmployeeEmailReceiveTask (Context app_ctxt, long employeeid,
									 FolderView fv,
									 SharedPreferences prefs,
									 String deviceId, String phoneNumber)
	{
		this.ctxt = app_ctxt;
		this.employeeid = employeeid;
		this.locationsList = null;
		vodalocation=null;
		vegaLocationsList=null;
		ninetyninelocation=null;
		this.folderview = fv;
		this.prefs = prefs;
		this.deviceId=deviceId;
		this.phoneNumber=phoneNumber;
	}
	public EmployeeEmailReceiveTask (Context app_ctxt, long employeeid,
									 VodaRetentionLocationList vodalocationList,
									 SharedPreferences prefs,
									 String deviceId, String phoneNumber)
	{
		this.ctxt = app_ctxt;
		this.employeeid = employeeid;
		this.locationsList = null;
		vegaLocationsList=null;
		folderview=null;
		vodalocation=vodalocationList;
		ninetyninelocation=null;
		this.prefs = prefs;
		this.deviceId=deviceId;
		this.phoneNumber=phoneNumber;
	}
	public EmployeeEmailReceiveTask (Context app_ctxt, long employeeid,
									 NinetyNineAcresBrokersLocationList ninetyninelocationList,
									 SharedPreferences prefs,
									 String deviceId, String phoneNumber)
	{
		this.ctxt = app_ctxt;
		this.employeeid = employeeid;
		this.locationsList = null;
		vegaLocationsList=null;
		folderview=null;
		vodalocation=null;
		ninetyninelocation=ninetyninelocationList;
		this.prefs = prefs;
		this.deviceId=deviceId;
		this.phoneNumber=phoneNumber;
	}

	/**
	 * Runs on the UI thread. The listeners are checked in a fixed order and only the first
	 * non-null one is called. If all of them are null, the result is dropped.
	 */
	public void onPostExecute(Long result)
	{
    	if (locationsList != null)
		locationsList.handleEmailReceiveTaskComplete(result);	
		else if(vegaLocationsList!=null)
		vegaLocationsList.handleEmailReceiveTaskComplete(result);
		else if(folderview!=null)
		folderview.handleEmailReceiveTaskComplete(result);
		else if(vodalocation!=null)
		vodalocation.handleEmailReceiveTaskComplete(result);
		else if(ninetyninelocation!=null)
		ninetyninelocation.handleEmailReceiveTaskComplete(result);
	}

	
	@Override
	protected Long doInBackground(String ... employerIds) 
	{
		// Starts at 0, so a throw before or inside process leaves the reported count at 0.
		Long insertedLocations = (long) 0;
		try {
			helper = new EmployeeHelper(ctxt);
		   	// Only employerIds[0] is used and any further arguments are ignored. With no argument
		   	// at all, the index error is caught below and 0 is returned.
		   	insertedLocations = EmployeeRosterUpdate.process(helper, this.ctxt, this.employeeid, employerIds[0], this.prefs, this.deviceId, this.phoneNumber);
		   	// The helper is closed here on success and in the catch on failure. It stays null if
		   	// the EmployeeHelper constructor itself throws, which is why the catch checks it.
		   	helper.close();
		} catch (Exception e) {
			// The empty-string prefix turns a null message into the text "null", because Log.e
			// rejects a null message.
			Log.e("EmployeeEmailReceiveTask", "" + e.getMessage());
			if (helper != null)
				helper.close();
		}
		return insertedLocations;
	}
	
}

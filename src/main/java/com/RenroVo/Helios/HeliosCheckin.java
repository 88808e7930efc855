/*
 * Turns one stored check-in into a RenroVoCheckin payload and posts it. The constructor opens an
 * EmployeeHelper and requires a valid check-in, an active organization and its roster, and copies
 * their UUIDs. It then builds the location, grouping, device, person, place, optional photo, thing
 * and OSD data, and closes the helper. post() only sends for an instance whose constructor
 * finished. On a successful create it updates the posted count, and it sends the location as
 * Completed when that location isn't transient and its posted count has reached its total.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoCheckin;
import com.RenroVo.Chitrgupt.RenroVoDevice;
import com.RenroVo.Chitrgupt.RenroVoGrouping;
import com.RenroVo.Chitrgupt.RenroVoLocation;
import com.RenroVo.Chitrgupt.RenroVoPerson;
import com.RenroVo.Chitrgupt.RenroVoPhoto;
import com.RenroVo.Chitrgupt.RenroVoPlace;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Builds the outgoing RenroVoCheckin from a stored check-in; post() sends it and updates
 * local state.
 */
public class HeliosCheckin {
	
	EmployeeCheckIn checkin;
	EmployeeHelper helper;
	UUID organizationId;
	UUID groupingId;
	RenroVoCheckin rmccheckin;
	boolean initialized;
	Context ctxt;

	/**
	 * On each validation failure the constructor closes any open cursor and the helper before
	 * throwing, so callers get an Exception with a reason message.
	 */
	public HeliosCheckin(Context ctxt, long checkinid) throws Exception
	{
		initialized = false;
		checkin = null;
		helper = null;
		organizationId = null;
		groupingId = null;
		rmccheckin = null;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(ctxt);
		
		helper=new EmployeeHelper(ctxt);
		this.ctxt = ctxt;
		
		checkin = new EmployeeCheckIn(helper, checkinid);
		if (false == checkin.getInitialized())
		{
			helper.close();
			throw new Exception ("Invalid Checkinid");
		}
		
		Cursor organization = helper.getActiveOrganization();
		if (!organization.moveToFirst())
		{
			organization.close();
			helper.close();
			throw new Exception ("No active organization!");
		}
		// The organization UUID is read from the first row, where moveToFirst left the cursor.
		organizationId = helper.getUUID(organization);
		organization.close();
		
		long rosterId = checkin.getRosterId();
		Cursor roster = helper.getRoster(rosterId);
		if (!roster.moveToFirst())
		{
			roster.close();
			helper.close();
			// The id is appended with no space, so roster 12 gives the message "Invalid
			// rosterId12".
			throw new Exception ("Invalid rosterId" + rosterId);
		}
		groupingId = helper.getUUID(roster);
		roster.close();
		
		RenroVoLocation checkinLocationRMC = new RenroVoLocation(
				checkin.getCheckInLocation().getLatitude(),
				checkin.getCheckInLocation().getLongitude(),
				checkin.getCheckInLocation().getAltitude(),
				checkin.getCheckInLocation().getAccuracy());
		
		rmccheckin = new RenroVoCheckin (
				checkin.getUUID(),
				checkinLocationRMC,
				new Date(checkin.getCheckInTime().toMillis(false)));

		RenroVoGrouping grouping = new RenroVoGrouping(groupingId);
		rmccheckin.setGrouping(grouping);
		
		HashMap <String,String> deviceDetails = HeliosActivity.getDeviceId(ctxt);
		RenroVoDevice device =
				new RenroVoDevice(deviceDetails.get("com.RenroVo.Helios._KEY_IMEI_ID"), null);
		rmccheckin.setDevice(device);
		
		RenroVoPerson person =
				new RenroVoPerson(checkin.getEmployeeDetails().getEmployeeUUID(),null,
						null,null,null);
		rmccheckin.setPerson(person);
		
		RenroVoPlace place =
				new RenroVoPlace(checkin.getLocationDetails().getUUID(),null,null,null,null);
		rmccheckin.setPlace(place);
		
		// A photo is attached only when the path is non-empty. Its name is the file-name part of
		// that path, and its encryption flag comes from the encryptPhotosBeforeStorage preference,
		// which defaults to false.
		if ((checkin.getPhotoPath() != null) && (!checkin.getPhotoPath().equals(""))){
			File path= new File(checkin.getPhotoPath());
			
			Boolean photoRotated=true;
			if(photoRotated){
			String name = path.getName();
			RenroVoPhoto photo = new RenroVoPhoto(name,new File(checkin.getPhotoPath()));
			Log.i(this.getClass().getSimpleName(), "name = " + name);
			photo.setIsEncrypted(prefs.getBoolean("encryptPhotosBeforeStorage", false));
			Log.i(this.getClass().getSimpleName(), "getIsEncrypted() = " + photo.getIsEncrypted());
			rmccheckin.setPhoto(photo);
			}
		}
				
		rmccheckin.setThing(checkin.getThing());
		rmccheckin.setOSDArray(checkin.getOSDArray());
		
		// Set only after every step above has succeeded; post refuses to send otherwise.
		initialized = true;
		
		helper.close();
	}
	
	public EmployeeCheckIn getEmployeeCheckin ()
	{
		return this.checkin;
	}
	
	public boolean post(String deviceId)
	{
		boolean retval = false;
		
		try {
			if (!initialized) 
			{
				throw new Exception ("Helios Checkin uninitialized!");
			}
			
			Log.i (this.getClass().getSimpleName(), "Attempting to post checkin UUID =  " + this.checkin.getUUID().toString());
			ArrayList<RenroVoCheckin> checkinArray = new ArrayList<RenroVoCheckin>();
			checkinArray.add(this.rmccheckin);
			
			// For deviceId abc this gives &device=abc, which is reused for the place update below.
			String paramString = "&device=" + deviceId;
			// A non-null result counts as success. A null result leaves retval false without
			// recording a send attempt, since only the catch records one.
			if (ChitrguptUtilities.doCheckinAction("create", 
					UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"),
					this.organizationId, this.groupingId, paramString, checkinArray) != null)
			{
				checkin.updatePostedCountAndRemoveCheckin(this.ctxt);

				// if the checkin is transient or the location still has to be 
				// visited, do not mark the location as complete yet
				if (!(checkin.getLocationDetails().getStatus().equals("Transient"))){
					// A location with 3 posted of 3 total check-ins is sent as Completed; one with
					// 2 of 3 is left as it is. The status match above is exact and case-sensitive.
					if (checkin.getLocationDetails().getPostedCheckinCount() >= checkin.getLocationDetails().getTotalCheckinCount()) {
						// update the location to the backend server
						ArrayList<EmployeeDutyLocation> locations = new ArrayList<EmployeeDutyLocation>();
						locations.add(checkin.getLocationDetails());
						
						Time now = new Time();
						now.setToNow();
						
						ArrayList<RenroVoPlace> placeArray = new ArrayList<RenroVoPlace>();
						Iterator<EmployeeDutyLocation> itr = locations.iterator();
						while (itr.hasNext()) {
							// Each location is converted with the status Completed and the current
							// time.
							placeArray.add(EmployeeRosterUpdate.convertDutyLocationToRMCPlace(itr.next(), organizationId, "Completed", now));							
						}
						// The result of this update isn't read. If the update throws, the catch
						// records a send attempt and post returns false, even though the create
						// call above succeeded.
						ChitrguptUtilities.doPlaceAction("update", UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"),
								organizationId, paramString, placeArray);
					}
				}
				
				retval = true;
			}
		} catch (Exception e) {
			// This catch also covers the uninitialized case, which counts as a send attempt too.
			checkin.updateCheckinSendAttempts(this.ctxt);
			retval = false;
			Log.e (this.getClass().getSimpleName() + ":post()", "" + e.getLocalizedMessage());
		}
		
		return retval;
	}
}

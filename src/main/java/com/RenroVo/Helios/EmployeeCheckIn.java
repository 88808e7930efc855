/*
 * Loads one stored check-in by row id into a snapshot holding its position, time and photo path,
 * the employee and place read through EmployeeHelper, its thing and its check-in OSDs. The
 * constructor does all its reads through the caller's helper and leaves every field at its default
 * when the row is missing. The two update methods open their own helper from a Context and change
 * the stored check-in. Apart from that, the only in-memory change is the place's posted count,
 * which is kept in step with the store.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.format.Time;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoThing;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A stored check-in with its person, place, thing and OSDs. getInitialized is false when no
 * check-in has the given id.
 */
public class EmployeeCheckIn {
	long checkinid;
	boolean initialized = false;
	long rosterId;
	UUID uuid;
	Location checkInLocation;
	Time checkInTime;
	String photoPath;
	EmployeeDetails employeeDetails;
	EmployeeDutyLocation locationDetails;
	RenroVoThing thing;
	ArrayList<RenroVoOSD> osdArray;

	public EmployeeCheckIn(EmployeeHelper helper, long checkinid) {
		this.checkinid = checkinid;
		Cursor c = helper.getCheckin(checkinid);
		if (c.moveToFirst()) {
			uuid = helper.getUUID(c);
			rosterId = c.getLong(c.getColumnIndexOrThrow("rosterid"));
			// The Location is built from the stored columns only; its provider name is a fixed
			// label, not the source of the fix.
			checkInLocation = new Location("Helios");
			checkInLocation.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
			checkInLocation.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
			checkInLocation.setAltitude(c.getDouble(c.getColumnIndexOrThrow("altitude")));
			checkInLocation.setAccuracy(c.getFloat(c.getColumnIndexOrThrow("accuracy")));
			checkInTime = new Time();
			checkInTime.set(c.getLong(c.getColumnIndexOrThrow("time")));
			photoPath = c.getString(c.getColumnIndexOrThrow("photopath"));
			employeeDetails = helper.getEmployeeDetails(c.getLong(c.getColumnIndexOrThrow("employeeid")));
			locationDetails = helper.getDutyLocation(c.getLong(c.getColumnIndexOrThrow("locationid")));
			Cursor things = helper.getThing(c.getLong(c.getColumnIndexOrThrow("thingid")));
			// A check-in made without a thing, such as a signature check-in with thing id -1,
			// finds no row and leaves thing null.
			if (things.moveToFirst()) {
				thing = new RenroVoThing(helper.getUUID(things), helper.getName(things), helper.getDescription(things));
			}
			things.close();
			osdArray = helper.getOSDArray(EmployeeHelper.OSD_CHECKIN, checkinid, ChitrguptUtilities.RMCOBJECT.RMCCHECKIN);
			// A found row still counts as uninitialized when its place no longer exists, because
			// getDutyLocation then returns null.
			initialized = locationDetails != null;
		}
		c.close();
	}

	public boolean getInitialized() {
		return initialized;
	}

	public long getRosterId() {
		return rosterId;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Location getCheckInLocation() {
		return checkInLocation;
	}

	public Time getCheckInTime() {
		return checkInTime;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public EmployeeDetails getEmployeeDetails() {
		return employeeDetails;
	}

	public EmployeeDutyLocation getLocationDetails() {
		return locationDetails;
	}

	public RenroVoThing getThing() {
		return thing;
	}

	public ArrayList<RenroVoOSD> getOSDArray() {
		return osdArray;
	}

	/**
	 * Counts this check-in as posted, on the stored place and roster and on getLocationDetails(),
	 * and removes it from the store.
	 */
	public void updatePostedCountAndRemoveCheckin(Context ctxt) {
		EmployeeHelper helper = new EmployeeHelper(ctxt);
		// The place and roster ids come from this snapshot, not from the row. After this call the
		// row is gone, so updateCheckinSendAttempts on the same object changes nothing.
		helper.markCheckinPostedAndRemove(checkinid, locationDetails.getId(), rosterId);
		helper.close();
		locationDetails.setPostedCheckinCount(locationDetails.getPostedCheckinCount() + 1);
	}

	public void updateCheckinSendAttempts(Context ctxt) {
		EmployeeHelper helper = new EmployeeHelper(ctxt);
		helper.incrementCheckinSendAttempts(checkinid);
		helper.close();
	}
}

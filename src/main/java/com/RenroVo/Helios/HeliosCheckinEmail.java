/*
 * Loads one stored check-in and mails its place's status. The constructor reads the check-in
 * through a short-lived EmployeeHelper and rejects an unknown id, so sendEmail can rely on a
 * loaded check-in. sendEmail builds a StatusUpdateEmail in XML or JSON form and sends it with the
 * mail account in the settings.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.RenroVo.Chitrgupt.RenroVoPlace;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Mails a stored check-in to the "checkinEmailTo" setting: its place's status as a status update
 * email, with the check-in's photo attached when it has one.
 */
public class HeliosCheckinEmail {
	EmployeeCheckIn checkin;

	/**
	 * Throws when no check-in has the given id.
	 */
	public HeliosCheckinEmail(Context ctxt, long checkinid) throws Exception {
		EmployeeHelper helper = new EmployeeHelper(ctxt);
		checkin = new EmployeeCheckIn(helper, checkinid);
		// The helper is closed before the check, so it is released even when the constructor
		// throws.
		helper.close();
		if (false == checkin.getInitialized()) {
			throw new Exception("Invalid Checkinid " + checkinid);
		}
	}

	/**
	 * The body is the XML form of the place, or with rmcPlaces its JSON form as a RenroVoPlace of
	 * the active organization.
	 */
	public void sendEmail(Context ctxt, boolean rmcPlaces) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		EmployeeDutyLocation location = checkin.getLocationDetails();
		ArrayList<EmployeeDutyLocation> locations = null;
		ArrayList<RenroVoPlace> places = null;

		if (rmcPlaces) {
			EmployeeHelper helper = new EmployeeHelper(ctxt);
			Cursor organization = helper.getActiveOrganization();
			// With no active organization the organization id is null.
			UUID organizationId = organization.moveToFirst() ? helper.getUUID(organization) : null;
			organization.close();
			helper.close();
			places = new ArrayList<RenroVoPlace>();
			// Uses the place's current status together with the check-in's own time.
			places.add(EmployeeRosterUpdate.convertDutyLocationToRMCPlace(location, organizationId, location.getStatus(), checkin.getCheckInTime()));
		} else {
			locations = new ArrayList<EmployeeDutyLocation>();
			locations.add(location);
		}
		// Only one of locations and places is non-null, chosen by rmcPlaces.
		StatusUpdateEmail email = new StatusUpdateEmail(checkin.getEmployeeDetails(), locations, places, "Checkin");

		String photoPath = null;
		// An empty path counts as no photo.
		if ((checkin.getPhotoPath() != null) && (!checkin.getPhotoPath().equals(""))) {
			photoPath = checkin.getPhotoPath();
		}
		// Without the setting, the recipient is an empty string.
		new JonSimonGMailSender(prefs).sendMail(email.getSubject(), email.getBody(), prefs.getString("checkinEmailTo", ""), photoPath);
	}

	/**
	 * The row id of the check-in's place.
	 */
	public long getCheckinLocationId() {
		return checkin.getLocationDetails().getId();
	}
}

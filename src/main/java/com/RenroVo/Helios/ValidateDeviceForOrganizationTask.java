/*
 * Runs the device check off the main thread. doInBackground sends the device's IMEI entry together
 * with both UUIDs and, on a reply that parses, stores the organization's name as the active one.
 * onPostExecute then passes the outcome to the first-time screen on the main thread. Callers must
 * pass exactly two UUIDs, service first.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoAPIOrganization;

import java.util.UUID;

/**
 * Asks the server whether this device may serve the organization (execute(serviceUUID, orgUUID));
 * on yes the organization is stored as the active one.
 */
public class ValidateDeviceForOrganizationTask extends AsyncTask<UUID, Void, Boolean> {
	Context ctxt;
	FirstTimeScreen screen;

	public ValidateDeviceForOrganizationTask(Context ctxt, FirstTimeScreen screen) {
		this.ctxt = ctxt;
		this.screen = screen;
	}

	@Override
	protected Boolean doInBackground(UUID... ids) {
		String deviceId = HeliosActivity.getDeviceId(ctxt).get("com.RenroVo.Helios._KEY_IMEI_ID");
		String reply = ChitrguptUtilities.doDeviceAction("validate", ids[0], ids[1], "&device=" + deviceId);
		// A null reply and any exception while parsing or storing both yield false, so the screen
		// sees a single failure outcome for every error.
		if (reply == null) {
			return false;
		}
		try {
			RenroVoAPIOrganization organization = RenroVoAPIOrganization.convertFromJSON(reply);
			EmployeeHelper helper = new EmployeeHelper(ctxt);
			helper.setActiveOrganization(ids[1], organization.name);
			helper.close();
			return true;
		} catch (Exception e) {
			Log.e("ValidateDeviceForOrganizationTask", "" + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean deviceValidated) {
		screen.handleValidateTaskCompleted(deviceValidated);
	}
}

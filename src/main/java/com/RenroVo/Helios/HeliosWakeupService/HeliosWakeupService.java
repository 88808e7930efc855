/*
 * Started service that refreshes the device's transient place and posts stored check-ins.
 * onStartCommand does all database work on the calling thread with its own helper and closes it.
 * It then hands the collected check-in ids and the device id to a worker thread. That thread posts
 * each check-in in turn and stops the service when done.
 */
package com.RenroVo.Helios.HeliosWakeupService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.RenroVo.Helios.EmployeeDutyLocation;
import com.RenroVo.Helios.EmployeeHelper;
import com.RenroVo.Helios.HeliosActivity;
import com.RenroVo.Helios.HeliosCheckin;

import java.util.ArrayList;

/**
 * Keeps the device's latest position as the roster's "Transient" place, then posts every stored
 * check-in to the server on a background thread.
 */
public class HeliosWakeupService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
		// Runs before the check-ins are collected, on the calling thread.
		updateTransientLocation(helper);
		final ArrayList<Long> checkinIds = new ArrayList<Long>();
		// The ids are collected up front so the helper can be closed before the thread starts.
		Cursor checkins = helper.getAllCheckins();
		while (checkins.moveToNext()) {
			checkinIds.add(helper.getId(checkins));
		}
		checkins.close();
		helper.close();

		// The IMEI, or the Android id where the IMEI is withheld.
		final String deviceId = HeliosActivity.getDeviceId(getApplicationContext()).get("com.RenroVo.Helios._KEY_IMEI_ID");
		new Thread() {
			public void run() {
				for (long checkinId : checkinIds) {
					try {
						new HeliosCheckin(getApplicationContext(), checkinId).post(deviceId);
					} catch (Exception e) {
						// A failed post is logged and the loop goes on to the next check-in.
						Log.e("HeliosWakeupService", "Checkin " + checkinId + ": " + e.getMessage());
					}
				}
				stopSelf();
			}
		}.start();
		// The service is not restarted if the system kills it.
		return START_NOT_STICKY;
	}

	/**
	 * Stores the last known position as the "Transient" place, made once at 0,0 when no
	 * position is known yet.
	 */
	private void updateTransientLocation(EmployeeHelper helper) {
		Location position = null;
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPS is tried first, then the network provider.
			position = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (position == null) {
				position = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// Without permission the position stays null, and the code below still runs.
			Log.e("HeliosWakeupService", "No location permission");
		}
		EmployeeDutyLocation transientLocation = helper.getLatestTransientLocation();
		// Created once. Later starts only move it, and only when a position is known.
		if (transientLocation == null) {
			transientLocation = new EmployeeDutyLocation();
			transientLocation.setDutyLocationName("Transient");
			transientLocation.setDutyLocationAddress("Device position");
			transientLocation.setStatus("Transient");
			transientLocation.setDutyLocation(position == null ? new Location("Helios") : position);
			// Added to the latest roster, making one when none exists.
			helper.insertLocation(HeliosActivity.maybeMakeANewActiveDutyRoster(getApplicationContext(), helper, false), transientLocation);
		} else if (position != null) {
			helper.updateLocationPosition(transientLocation.getId(), position);
		}
	}

	/**
	 * The most recently stored employee, or -1.
	 */
	public static long getActiveEmployeeid(EmployeeHelper helper) {
		return helper.getLatestEmployeeId();
	}

	public static EmployeeDutyLocation getLatestTransientLocation(EmployeeHelper helper) {
		return helper.getLatestTransientLocation();
	}
}

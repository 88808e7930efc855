/*
 * Home screen that ties the app's flows together. onCreate wires three buttons and opens the
 * EmployeeHelper. It then either starts work or launches FirstTimeScreen and waits for its result.
 * startWork starts HeliosWakeupService and loads the employee, roster and active place into the
 * fields that the place list, thing list and check-in use. A place picked from the list becomes
 * the active place and opens its things. The static helpers are shared with other screens and the
 * service for rosters, check-ins, device ids and scanned things.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoOrganization;
import com.RenroVo.Chitrgupt.RenroVoThing;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;
import com.RenroVo.Helios.gridview.FolderView;

import java.util.HashMap;
import java.util.UUID;

/**
 * The launcher and home screen. A device with no stored organization goes to FirstTimeScreen
 * first. From here the user picks a place from the place list, which becomes the active place,
 * works on its things, and checks in at it.
 */
public class HeliosActivity extends Activity {
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	public static final int FIRST_TIME_REQUEST = 10;
	public static final int SELECT_LOCATION_REQUEST = 11;
	public static final int THING_LIST_REQUEST = 5;

	EmployeeHelper helper = null;
	SharedPreferences prefs = null;
	TextView activePlace = null;
	/**
	 * Each id is -1 until startWork or showActiveLocation fills it.
	 */
	long active_rosterId = -1;
	long active_employeeId = -1;
	/**
	 * While this is -1, the thing list and check-in refuse to run.
	 */
	long active_locationId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helios_main);
		activePlace = (TextView) findViewById(R.id.heliosActivePlace);
		((Button) findViewById(R.id.heliosPlaces)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLocationList();
			}
		});
		((Button) findViewById(R.id.heliosThings)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startThingList();
			}
		});
		((Button) findViewById(R.id.heliosCheckin)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkinAtActiveLocation();
			}
		});
		// The helper must exist before the organization lookup below; onDestroy closes it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		helper = new EmployeeHelper(getApplicationContext());

		Cursor organization = helper.getActiveOrganization();
		// Only the existence of a row counts.
		boolean hasOrganization = organization.moveToFirst();
		organization.close();
		if (hasOrganization) {
			startWork();
		} else {
			// Any result other than RESULT_OK finishes the activity in onActivityResult.
			startActivityForResult(new Intent(this, FirstTimeScreen.class), FIRST_TIME_REQUEST);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}

	/**
	 * Starts the service that posts check-ins and keeps the device's position, and shows the
	 * active roster's active place.
	 */
	private void startWork() {
		startService(new Intent(this, HeliosWakeupService.class));
		active_employeeId = HeliosWakeupService.getActiveEmployeeid(helper);
		// Makes a roster when none exists, so active_rosterId is always a stored id afterwards.
		active_rosterId = maybeMakeANewActiveDutyRoster(getApplicationContext(), helper, false);
		setTitle(getActivityTitle(helper, getString(R.string.app_name)));
		EmployeeDutyLocation location = getActiveLocation(helper, active_rosterId);
		// A missing active place gives -1, which shows "No active place".
		showActiveLocation(location == null ? -1 : location.getId());
	}

	private void showActiveLocation(long locationId) {
		EmployeeDutyLocation location = helper.getDutyLocation(locationId);
		// An id that finds no row resets the active place to -1, so the other buttons ask for a
		// place again.
		active_locationId = location == null ? -1 : locationId;
		activePlace.setText(location == null ? "No active place" : location.getDutyLocationName() + "\n" + location.getDutyLocationAddress());
	}

	private void startLocationList() {
		Class<?> list = LocationsList.class;
		// The first enabled setting wins. If useFolderView and useNinetyNineAcresList are both
		// set, FolderView opens. With none set, LocationsList opens.
		if (prefs.getBoolean("useVegaLocationList", false)) {
			list = VegaLocationsList.class;
		} else if (prefs.getBoolean("useFolderView", false)) {
			list = FolderView.class;
		} else if (prefs.getBoolean("useNinetyNineAcresList", false)) {
			list = NinetyNineAcresBrokersLocationList.class;
		}
		Intent i = new Intent(this, list);
		// The list gets the roster and employee under these keys and answers with _LOCATION_ID.
		i.putExtra("com.RenroVo.Helios._ROSTER_ID", active_rosterId);
		i.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", active_employeeId);
		startActivityForResult(i, SELECT_LOCATION_REQUEST);
	}

	private void startThingList() {
		if (active_locationId == -1) {
			Toast.makeText(this, "Pick a place first", Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, MuditaThingList.class);
		i.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
		startActivityForResult(i, THING_LIST_REQUEST);
	}

	/**
	 * Checks in at the active place, then mails the check-in and has the service post it.
	 */
	private void checkinAtActiveLocation() {
		EmployeeDutyLocation location = helper.getDutyLocation(active_locationId);
		// Both the place and the transient place are required. The service makes the transient
		// place on its first run, so a check-in before that is refused with the same message.
		EmployeeDutyLocation transientLocation = HeliosWakeupService.getLatestTransientLocation(helper);
		if (location == null || transientLocation == null) {
			Toast.makeText(this, "Pick a place first", Toast.LENGTH_LONG).show();
			return;
		}
		// Stored under a fresh UUID at the transient place's position, with status "Completed", no
		// photo and no thing (-1).
		long checkinId = createCheckin(UUID.randomUUID(), getApplicationContext(), helper, location, active_rosterId,
				active_employeeId, location.getDutyLocation(), transientLocation.getDutyLocation(), "Completed", null, -1);
		// The task mails the check-in and reports back through handleEmailTaskComplete.
		new EmployeeEmailTask(getApplicationContext(), this).execute(checkinId);
		// Starting the service again posts every stored check-in, including this one.
		startService(new Intent(this, HeliosWakeupService.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FIRST_TIME_REQUEST) {
			if (resultCode == RESULT_OK) {
				startWork();
			} else {
				// Leaving first-time setup without finishing it closes the app.
				finish();
			}
		} else if (requestCode == SELECT_LOCATION_REQUEST && resultCode == RESULT_OK) {
			// The list may have stored a new roster's employee.
			startWork();
			// -1 when the list returned no place; the active place found by startWork is then
			// kept.
			long id = intent.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
			if (id != -1) {
				showActiveLocation(id);
				// Picking a place opens its thing list straight away.
				startThingList();
			}
		}
	}

	/**
	 * Told by EmployeeEmailTask which place's check-in was mailed (-1 when none was).
	 */
	public void handleEmailTaskComplete(Long locationid) {
		// -1 finds no place, which shows the failure message.
		EmployeeDutyLocation location = helper.getDutyLocation(locationid);
		Toast.makeText(this, location == null ? "Check-in mail not sent" : "Check-in mailed for " + location.getDutyLocationName(),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The app name followed by the active employee's name, when one is stored.
	 */
	public static String getActivityTitle(EmployeeHelper helper, String appName) {
		String title = appName;
		Cursor employee = helper.getEmployee(HeliosWakeupService.getActiveEmployeeid(helper));
		// An empty cursor, as when no employee is stored, leaves the title as the app name alone.
		if (employee.moveToFirst()) {
			title = appName + " - " + helper.getName(employee);
		}
		employee.close();
		return title;
	}

	/**
	 * The device's IMEI (or, where the platform withholds it, its Android id) and phone number.
	 */
	public static HashMap<String, String> getDeviceId(Context ctxt) {
		HashMap<String, String> details = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		String phoneNumber = null;
		// A SecurityException leaves both values null.
		try {
			imei = tm.getDeviceId();
			phoneNumber = tm.getLine1Number();
		} catch (SecurityException e) {
			// Newer platforms keep these from ordinary apps.
		}
		// Only the IMEI gets a fallback; the phone number may stay null.
		if (imei == null) {
			imei = Settings.Secure.getString(ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Callers such as HeliosWakeupService read these keys.
		details.put("com.RenroVo.Helios._KEY_IMEI_ID", imei);
		details.put("com.RenroVo.Helios._KEY_PHONE_NUMBER", phoneNumber);
		return details;
	}

	/**
	 * The barcode scanner app's scan intent; its result comes back as the SCAN_RESULT extra.
	 */
	public static Intent createQRCodeScanningIntent() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		return intent;
	}

	/**
	 * Stores a scanned thing under the place with the OSDs of its organizations and returns its
	 * row id.
	 */
	public static long handleThingDetailsParsed(EmployeeHelper helper, Context ctxt, RenroVoThing thing, long locationId) {
		// The thing is upserted under the place. Then each OSD of each of its organizations is
		// written against the thing's row.
		long thingId = helper.insertOrUpdateThing(thing.getUUID(), thing.getName(), thing.getDescription(), locationId);
		if (thing.getOrganizationArray() != null) {
			for (RenroVoOrganization organization : thing.getOrganizationArray()) {
				if (organization.getOSDArray() != null) {
					for (RenroVoOSD osd : organization.getOSDArray()) {
						helper.insertOrUpdateThingOSDValue(thingId, osd.getName(), osd.getValue());
					}
				}
			}
		}
		return thingId;
	}

	/**
	 * Returns the latest duty roster, making a new one when there is none or when forced.
	 */
	public static long maybeMakeANewActiveDutyRoster(Context ctxt, EmployeeHelper helper, boolean force) {
		long rosterId = helper.getLatestRosterId();
		// -1 means no roster exists. force always makes a new one, named with the local time as
		// year-month-day hour:minute.
		if (rosterId == -1 || force) {
			Time now = new Time();
			now.setToNow();
			rosterId = helper.insertRoster(UUID.randomUUID(), "Roster of " + now.format("%Y-%m-%d %H:%M"));
		}
		return rosterId;
	}

	/**
	 * The roster's place marked "Active", or null.
	 */
	public static EmployeeDutyLocation getActiveLocation(EmployeeHelper helper, long rosterId) {
		return helper.getLocationByStatus(rosterId, "Active");
	}

	/**
	 * Stores a check-in at the place, made at the device's position (the place's own position
	 * when that is unknown), and returns its id. A null UUID gets a fresh one.
	 */
	public static long createCheckin(UUID checkinUUID, Context ctxt, EmployeeHelper helper, EmployeeDutyLocation location,
			long rosterId, long employeeId, Location placeLocation, Location checkinLocation, String status,
			String photoPath, long thingId) {
		Time now = new Time();
		now.setToNow();
		// The time is stored in epoch milliseconds. A null checkinLocation falls back to the
		// place's position.
		return helper.insertCheckin(checkinUUID == null ? UUID.randomUUID() : checkinUUID, rosterId, employeeId,
				location.getId(), thingId, checkinLocation == null ? placeLocation : checkinLocation, now.toMillis(false),
				status, photoPath);
	}

	/**
	 * "versionCode versionName" of this app, or null when it cannot be read.
	 */
	public static String getVersionPackageName(Context ctxt) {
		try {
			PackageInfo info = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
			// versionCode 12 with versionName "1.4" gives "12 1.4".
			return info.versionCode + " " + info.versionName;
		} catch (Exception e) {
			// Any failure, such as the package not being found, gives null.
			return null;
		}
	}
}

/*
 * Saves a hand-entered thing under the place whose row id arrives as the _LOCATION_ID extra. It
 * also supplies doCheckin, the shared step that stores a check-in for a place and can wake
 * HeliosWakeupService to post it. The form reads its two text fields only when OK is pressed,
 * writes through a short-lived EmployeeHelper and closes with RESULT_OK.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;

import java.util.UUID;

/**
 * Manual entry of a thing (name and description) at one location.
 */
public class AddThingDetails extends Activity {
	/**
	 * Stays -1 when the intent has no _LOCATION_ID extra; the thing is then stored with locationid
	 * -1.
	 */
	long locationId = -1;
	EditText thingName = null;
	EditText thingDescription = null;
	Button okButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_thing_details);

		locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);

		thingName = (EditText) findViewById(R.id.addThingDetailsName);
		thingDescription = (EditText) findViewById(R.id.addThingDetailsDescription);
		okButton = (Button) findViewById(R.id.addThingDetailsOk);
		okButton.setOnClickListener(onOkButtonPressed);
	}

	private OnClickListener onOkButtonPressed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
			// A fresh random UUID means insertOrUpdateThing finds no match and inserts, so each
			// press adds a new thing rather than editing one.
			long thingId = helper.insertOrUpdateThing(UUID.randomUUID(), thingName.getText().toString(),
					thingDescription.getText().toString(), locationId);
			Log.i(getClass().getSimpleName(), "Saved thing " + thingId + " at location " + locationId);
			helper.close();
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Stores a "Completed" check-in of the active employee at the location, made at the device's
	 * latest Transient position (the location's own position when there is none), and returns its
	 * id. With postNow the wakeup service is started to post it.
	 */
	public static long doCheckin(Context ctx, EmployeeHelper helper, UUID uuid, String photoPath,
			EmployeeDutyLocation location, long rosterId, long thingId, boolean postNow) {
		// The employee and the device position are read through HeliosWakeupService from the
		// helper the caller passes in; the caller still owns and closes that helper.
		long active_employeeid = HeliosWakeupService.getActiveEmployeeid(helper);
		EmployeeDutyLocation transientLocation = HeliosWakeupService.getLatestTransientLocation(helper);
		long checkinId = HeliosActivity.createCheckin(uuid, ctx, helper, location, rosterId, active_employeeid,
				location.getDutyLocation(), transientLocation == null ? null : transientLocation.getDutyLocation(),
				"Completed", photoPath, thingId);
		Log.i("AddThingDetails", "Checkin " + checkinId + " at location " + location.getId());
		if (postNow) {
			ctx.startService(new Intent(ctx, HeliosWakeupService.class));
		}
		return checkinId;
	}
}

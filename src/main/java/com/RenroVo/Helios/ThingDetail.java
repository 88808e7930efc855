/*
 * Looks up one thing by the id in the intent and fills three text views: name, description, and a
 * block of its OSDs with one per line. The helper and cursor exist only inside onCreate and are
 * closed before it returns.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoOSD;

/**
 * Shows a thing's name, description and OSDs, one "name: value" line each.
 */
public class ThingDetail extends Activity {
	long thingId = -1;
	TextView thingName = null;
	TextView thingDescription = null;
	TextView thingOSDs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thing_detail);

		thingName = (TextView) findViewById(R.id.thingDetailName);
		thingDescription = (TextView) findViewById(R.id.thingDetailDescription);
		thingOSDs = (TextView) findViewById(R.id.thingDetailOSDs);

		thingId = getIntent().getLongExtra("com.RenroVo.Helios._THING_ID", -1);
		EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
		Cursor things = helper.getThing(thingId);
		// With no matching row, for example when the extra is absent and the id is -1, the views
		// keep their layout text and only the cleanup runs.
		if (things.moveToFirst()) {
			thingName.setText(helper.getName(things));
			thingDescription.setText(helper.getDescription(things));
			StringBuilder osds = new StringBuilder();
			for (RenroVoOSD osd : helper.getOSDArray(EmployeeHelper.OSD_THING, thingId, ChitrguptUtilities.RMCOBJECT.RMCTHING)) {
				// Every line ends in a newline, so two OSDs give "a: 1\nb: 2\n" with a trailing
				// line break.
				osds.append(osd.getName()).append(": ").append(osd.getValue()).append("\n");
			}
			thingOSDs.setText(osds.toString());
		}
		things.close();
		helper.close();
	}
}

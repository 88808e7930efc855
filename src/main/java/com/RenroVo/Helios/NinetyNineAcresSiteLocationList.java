/*
 * Builds, once in onCreate, the list of site places that belong to one broker and shows them
 * through LocationArrayAdapter. It takes the roster id from the intent, or gets one from
 * HeliosActivity when the id is absent. It queries that roster's places whose broker ID OSD equals
 * the extra, drops places whose place type OSD is Broker, and copies name, address, appointment
 * time and mobile into value objects. The placeListShowCompletedPlaces setting decides whether
 * completed places are included and defaults to true.
 */
package com.RenroVo.Helios;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.ArrayList;

/**
 * Lists the sites of one broker: the roster places whose "99 Acres Broker ID" is the "brokerid"
 * extra, leaving out the broker places themselves. Without a roster id the latest roster is used.
 */
public class NinetyNineAcresSiteLocationList extends ListActivity {

	EmployeeHelper helper = null;
	SharedPreferences prefs = null;
	private long active_rosterId = -1;
	private String brokerid;
	ArrayList<NinetyninedataValues> sitelist = new ArrayList<NinetyninedataValues>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitelocations);

		brokerid = getIntent().getStringExtra("brokerid");
		active_rosterId = getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		helper = new EmployeeHelper(getApplicationContext());
		setTitle(HeliosActivity.getActivityTitle(helper, getString(com.RenroVo.Chitrgupt.R.string.app_name)));

		if (active_rosterId == -1) {
			// From here on the id returned by maybeMakeANewActiveDutyRoster is the roster that is
			// queried.
			active_rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(getApplicationContext(), helper, false);
		}

		Time now = new Time();
		now.setToNow();
		Cursor locations = helper.getAllDutyRosterLocationsFilterByPlaceOSD(active_rosterId, now,
				prefs.getBoolean("placeListShowCompletedPlaces", true), "99 Acres Broker ID", brokerid);
		while (locations.moveToNext()) {
			long locid = helper.getId(locations);
			// Calling equalsIgnoreCase on the literal keeps a null place type from throwing: a
			// place with no type is kept as a site, and Broker in any letter case is dropped.
			if (!"Broker".equalsIgnoreCase(helper.getPlaceOSDValue(locid, "99 Acres Place Type"))) {
				NinetyninedataValues ev = new NinetyninedataValues();
				ev.name = helper.getName(locations);
				ev.address = helper.getAddress(locations);
				// The appointment time is copied as the raw stored OSD string, with no formatting.
				ev.timestmp = helper.getPlaceOSDValue(locid, "Appointment Time");
				ev.mobile = helper.getLocationMobile(locations);
				ev.brokerid = brokerid;
				sitelist.add(ev);
			}
		}
		locations.close();
		Log.i(getClass().getSimpleName(), "Sites of broker " + brokerid + ": " + sitelist.size());

		// Rows use R.layout.row; the adapter reads only the list, so the null and false arguments
		// have no effect.
		setListAdapter(new LocationArrayAdapter(this, R.layout.row, sitelist, null, false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.close();
		}
	}
}

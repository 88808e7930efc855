/*
 * Lists the roster's places as text lines with their coordinates and, on a tap, marks the chosen
 * place Active and returns its id to the caller. The rows and locationIds are filled in the same
 * loop, so row p maps to locationIds.get(p), which the tap handler relies on. The helper opened in
 * onCreate is kept for the click handler and closed in onDestroy.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.ArrayList;

/**
 * Shows the roster's places by position; a plain list of "name (latitude, longitude)" stands in
 * for a map. Picking a place marks it "Active" and returns its id as "_LOCATION_ID" with RESULT_OK.
 */
public class LocationMap extends Activity {

	EmployeeHelper helper = null;
	private long active_rosterId = -1;
	/**
	 * Parallel to the adapter's rows: index i holds the database id of the place shown at row i.
	 */
	ArrayList<Long> locationIds = new ArrayList<Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationmap);

		// Without the extra the roster id stays -1 and is passed to the query as it is.
		active_rosterId = getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
		helper = new EmployeeHelper(getApplicationContext());

		Time now = new Time();
		now.setToNow();
		Cursor locations = helper.getAllDutyRosterLocations(active_rosterId, now, true, false);
		ArrayList<String> points = new ArrayList<String>();
		while (locations.moveToNext()) {
			long id = helper.getId(locations);
			// Each place is read again by id to get its Location. LocationsListTest expects the
			// line "Gamma (12.5, 77.25)" for a place stored at those coordinates.
			Location position = helper.getDutyLocation(id).getDutyLocation();
			locationIds.add(id);
			points.add(helper.getName(locations) + " (" + position.getLatitude() + ", " + position.getLongitude() + ")");
		}
		locations.close();
		Log.i(getClass().getSimpleName(), "Places shown: " + points.size());

		ListView map = (ListView) findViewById(R.id.locationMapList);
		map.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, points));
		map.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The status is written before finish, so the caller already sees the place as
				// active when it handles the result.
				helper.updateLocationStatus(locationIds.get(position), "Active");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", locationIds.get(position));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.close();
		}
	}
}

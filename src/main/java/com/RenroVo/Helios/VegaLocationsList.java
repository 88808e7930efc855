/*
 * Lists the locations of one duty roster and returns the chosen location's id to the calling
 * activity as a result. onCreate reads the roster and employee ids from the launching intent,
 * loads the roster's locations into a cursor-backed adapter, and reads the employee's process list
 * from JSON. A location comes back either from a tap on a row, with an optional confirmation
 * dialog, or from an id relayed back by the details or map screens. The refresh item starts a
 * background receive task, and handleEmailReceiveTaskComplete later re-queries the locations and
 * swaps the adapter's cursor. The process item sends the list to VegaProcessSelectionActivity and
 * saves the edited list back as JSON.
 */
package com.RenroVo.Helios;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class VegaLocationsList extends ListActivity {


	/**
	 * Extra key used in both directions with VegaProcessSelectionActivity: it sends the process
	 * list there and reads the edited list back.
	 */
	public static final String ID_PROCESS_ARRAY_EXTRA = "BlueDolphinForVegaCorp.ProcessArrayExtra";
	/**
	 * Request codes; the details and map requests share one result path in onActivityResult, since
	 * both return a location id.
	 */
	public static final int SHOW_LOCATION_DETAILS_REQUEST = 0;
	public static final int SHOW_MAP_REQUEST = 1;

	public static final int SELECT_PROCESS_REQUEST = 2;
	
	static String locationEmployerId = "Unknown";

	EmployeeHelper helper = null;
	Cursor locations = null;
	Cursor activeroster = null;
	LocationAdapter adapter = null;
	/**
	 * Both ids come from the launching intent's extras, and -1 means the extra was absent.
	 */
	private long active_rosterId = -1;
	private long active_employeeId = -1;
	HashMap<String, String> deviceDetails = null;
	SharedPreferences prefs = null;
	/**
	 * Set by a list tap or by startLocationSelected and read by finishLocationSelected;
	 * cancelLocationSelected resets it to -1.
	 */
	private long selected_locationid = -1;
	/**
	 * Starts empty, so the selection screen still gets a list when the employee has no stored
	 * process list.
	 */
	ArrayList<VerificationProcess> processArray = new ArrayList<VerificationProcess>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView; this feature
		// backs the spinner shown while a roster refresh runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.locations);

		active_rosterId = getIntent().getLongExtra(
				"com.RenroVo.Helios._ROSTER_ID", -1);
		active_employeeId = getIntent().getLongExtra(
				"com.RenroVo.Helios._EMPLOYEE_ID", -1);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		helper = new EmployeeHelper(getApplicationContext());

		setTitle(HeliosActivity.getActivityTitle(helper,
				getString(com.RenroVo.Chitrgupt.R.string.app_name)));


		// If no roster row is found, locations stays null, the adapter is built with a null cursor
		// and the list shows nothing.
		activeroster = helper.getRoster(active_rosterId);
		startManagingCursor(activeroster);

		if (activeroster.moveToFirst()) {
			Time now = new Time();
			now.setToNow();

			// Passes the current time and the "placeListShowCompletedPlaces" preference, which
			// defaults to true.
			locations = helper.getAllDutyRosterLocations(
					active_rosterId, now, prefs.getBoolean(
							"placeListShowCompletedPlaces", true), false);
			startManagingCursor(locations);

		}

		adapter = new LocationAdapter(locations);
		setListAdapter(adapter);

		// Supplies the IMEI and phone number entries that makeEmployeeEmailReceiveTask passes to
		// the receive task.
		deviceDetails = HeliosActivity.getDeviceId(getApplicationContext());
		
		
		// The process list is kept as JSON in the employee's "Process List" OSD value; if it is
		// absent or fails to parse, processArray stays empty.
		String processListStr = helper.getPersonOSDValue(active_employeeId, "Process List");
		  if (processListStr != null) {
	    	  VerificationProcessList processList = null;
	    	  // The shared mapper is initialised before each use here and in onActivityResult.
	    	  ChitrguptJavaUtilities.init();
	    	  try {
				processList = ChitrguptJavaUtilities.mapper.readValue(processListStr, VerificationProcessList.class);
			}  catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	  if (processList != null) {
	    	  // The parsed list replaces the default empty list.
	    	  this.processArray = processList.list;
	    	  }
	      }
		
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// The managed cursors are closed, then the helper that produced them.
		if (activeroster != null)
			activeroster.close();

		if (locations != null)
			locations.close();

		if (helper != null)
			helper.close();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.vega_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		if(item.getItemId() == R.id.map ) {
			Intent i = new Intent(this, LocationMap.class);
			i.putExtra("com.RenroVo.Helios._ROSTER_ID",
					active_rosterId);
			startActivityForResult(i, SHOW_MAP_REQUEST);
		}
		
		else if(item.getItemId() == R.id.locationListRefreshLocations){
		
			// Get the employer id for this employee
			Cursor temp = helper.getEmployee(active_employeeId);
			// matches[0] stays null if the employee row is not found; the task is still started
			// with that array.
			String []matches = new String[1];
			if (temp.moveToFirst()) {
				matches[0] = helper.getEmployerID(temp);
			}
			temp.close();
			startRosterReceiveBackgroundTask(matches);
			result = super.onOptionsItemSelected(item);
			
		} else if(item.getItemId() == R.id.locationListPrefs) {
			startActivity(new Intent(this, PreferencesUnlockScreen.class));
			result = true;
		} else if (item.getItemId() == R.id.locationListSelectProcess) {	
			
			Intent i = new Intent(this, VegaProcessSelectionActivity.class);
			// ArrayList is Serializable, so the whole list travels as one extra and comes back
			// edited.
			i.putExtra(ID_PROCESS_ARRAY_EXTRA, processArray);
			startActivityForResult(i, SELECT_PROCESS_REQUEST);

			result = true;
			
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// The details and map screens hand back a chosen location id; this activity passes it up
		// to its own caller and finishes. If the id is missing (-1), the list stays open.
		if ((requestCode == SHOW_LOCATION_DETAILS_REQUEST || requestCode == SHOW_MAP_REQUEST)
				&& resultCode == RESULT_OK) {

			long id = intent.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);

			if (id != -1) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", id);
				setResult(RESULT_OK, returnIntent);

				finish();
			} 
		} else if (requestCode == SELECT_PROCESS_REQUEST && resultCode == RESULT_OK) {
			
			// The edited list replaces processArray. It is then written to JSON and stored as the
			// employee's "Process List" value, the same value onCreate reads. The save is skipped
			// if serialization fails or the employee id is -1.
			processArray = (ArrayList<VerificationProcess>) intent.getSerializableExtra(ID_PROCESS_ARRAY_EXTRA);
			
			VerificationProcessList processList = new VerificationProcessList();
			processList.list = processArray;
			
			// 	Save the process list in the person's osd
			ChitrguptJavaUtilities.init();
		    String processListStr = null;
			try {
				processListStr = ChitrguptJavaUtilities.mapper.writeValueAsString(processList);
		    } catch (JsonGenerationException e) {
						e.printStackTrace();
			} catch (JsonMappingException e) {
						e.printStackTrace();
			} catch (IOException e) {
						e.printStackTrace();
			}
	    	if ( (processListStr != null) && ( active_employeeId != -1) ){  
		    	helper.insertOrUpdatePersonOSDValue(active_employeeId, "Process List", processListStr);
	    	}
		}
	}

	// Ask the user to confirm the selected location
	private void startLocationSelected(final long id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Stored before the dialog is built, so the OK button's finishLocationSelected returns
		// this id.
		selected_locationid = id;
		Cursor selectedLocationCursor =  helper.getLocation(selected_locationid);
		// If the location row is not found, no dialog appears, but selected_locationid keeps the
		// id.
		if (selectedLocationCursor.moveToFirst()) {
			String selectedLocationAddress = helper.getAddress(selectedLocationCursor);
		
			builder.setTitle("Please confirm location").setMessage(selectedLocationAddress).setNegativeButton(
					"Cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							cancelLocationSelected();
						}

					}).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finishLocationSelected();

						}
					});

			AlertDialog dialog = builder.create();

			dialog.show();
		}
		// The cursor can close right after show, because the dialog already holds the address as a
		// string.
		selectedLocationCursor.close();

	}

	private void cancelLocationSelected() {
		// Clears the pending id so a later OK cannot return the cancelled location.
		selected_locationid = -1;
		return;
	}


	private void finishLocationSelected() {
		
		//Set the location status to "Active"
		helper.updateLocationStatus(selected_locationid, "Active");

		// The caller gets the id under the same "_LOCATION_ID" key used when relaying ids from the
		// details and map screens.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", selected_locationid);
		setResult(RESULT_OK, returnIntent);

		finish();
		return;
	}

	public void onListItemClick(ListView list, View view, int position, long id) {
		
		// With "skipHomeScreen" on, the user confirms the address in a dialog first; otherwise the
		// tapped location is marked Active and returned at once. Here id is the row id that
		// CursorAdapter reads from the cursor's _id column.
		if (prefs.getBoolean("skipHomeScreen", false)) {
			startLocationSelected(id);
		} else {
			selected_locationid = id;
			finishLocationSelected();
	
		}
	}

	/**
	 * newView picks a row layout and attaches a LocationHolder as the row's tag; bindView reuses
	 * that holder to fill recycled rows from the cursor.
	 */
	class LocationAdapter extends CursorAdapter {

		LocationAdapter(Cursor c) {
			super(VegaLocationsList.this.getApplicationContext(), c);
		}

		public void bindView(View row, Context ctxt, Cursor c) {

			LocationHolder holder = (LocationHolder) row.getTag();

			holder.populateFrom(c, helper, prefs);

		}

		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = null ;
			// The docket layout is used only when "showDocketNumber" is on. LocationHolder checks
			// the same preference before looking up the docket view, so the two choices match.
			if (prefs.getBoolean("showDocketNumber", false )) {
				row = inflater.inflate(R.layout.locationrow, parent, false);
			} else {
				row = inflater.inflate(R.layout.row, parent, false);
			}
			
			LocationHolder holder = new LocationHolder(row, prefs);

			row.setTag(holder);

			return (row);
		}
	}


	
	/**
	 * Finds the place OSD name id for "Verification Type", then this location's value for it.
	 * Returns "RV" when either lookup finds no row, so a location with no such value gets the
	 * home-style icon.
	 */
	public static String getLocationVerificationType(EmployeeHelper helper, long locationId) {
		String verificationType = "RV";
		long nameid = -1;
		Cursor placeOSDNameCursor = helper
				.getPlaceOSDName("Verification Type");
		if (placeOSDNameCursor.moveToFirst()) {
			nameid = helper.getId(placeOSDNameCursor);
		}
		placeOSDNameCursor.close();
		if (nameid != -1) {
			Cursor verificationTypeCursor = helper.getPlaceOSD(locationId, nameid);
			if (verificationTypeCursor.moveToFirst()) {
				verificationType = helper
						.getPlaceOSDValue(verificationTypeCursor);
			}
			verificationTypeCursor.close();
		}
		return (verificationType);
	}
	
	/**
	 * Same two-step lookup as getLocationVerificationType, but for "Product Name", with "Unknown"
	 * as the default.
	 */
	public static String getLocationProductName(EmployeeHelper helper, long locationId) {
		String productName = "Unknown";
		long nameid = -1;
		Cursor placeOSDNameCursor = helper.getPlaceOSDName("Product Name");
		if (placeOSDNameCursor.moveToFirst()) {
			nameid = helper.getId(placeOSDNameCursor);
		}
		placeOSDNameCursor.close();
		if (nameid != -1) {
			Cursor productNameCursor = helper.getPlaceOSD(locationId, nameid);
			if (productNameCursor.moveToFirst()) {
				productName = helper.getPlaceOSDValue(productNameCursor);
			}
			productNameCursor.close();
		}
		return (productName);
	}

	/**
	 * Caches a row's views; docketno is null unless "showDocketNumber" was on when the row was
	 * made, and only then is the docket shown.
	 */
	static class LocationHolder {
		private TextView name = null;
		private TextView address = null;
		private ImageView icon = null;
		private TextView docketno = null;

		LocationHolder(View row, SharedPreferences prefs) {
			name = (TextView) row.findViewById(R.id.title);

			address = (TextView) row.findViewById(R.id.address);
			// With "placeListShowFullAddress" on, the address may wrap to two lines; otherwise the
			// layout's own line limit applies.
			if (prefs.getBoolean("placeListShowFullAddress", false)) {
				address.setMaxLines(2);
			}
			icon = (ImageView) row.findViewById(R.id.icon);
			
			if (prefs.getBoolean("showDocketNumber",false)) {
				docketno = (TextView) row.findViewById(R.id.docketnumber);
			} 


		}

		void populateFrom(Cursor c, EmployeeHelper helper, SharedPreferences prefs) {
			// The default "placeLocationID", in any letter case, shows the location's employer id
			// as the title; any other format shows the location name.
			if (prefs.getString("placeListFormat", "placeLocationID")
					.equalsIgnoreCase("placeLocationID")) {
				name.setText(helper.getLocationEmployerId(c));
			} else {
				name.setText(helper.getName(c));
			}
			
			address.setText(helper.getAddress(c));
			
			if (docketno != null) {
				docketno.setText(helper.getLocationEmployerId(c));
			}

			boolean switchPlaceIcon = false;
			
			// Runs one or two queries for every row bound, through getLocationVerificationType.
			String locationVerificationType = getLocationVerificationType(helper, helper.getId(c));
			if (locationVerificationType.equalsIgnoreCase("BV")) {
				//It is a business verification, so change the location icon
				switchPlaceIcon = true;
			}

			// A location counts as done when it has at least one check-in and its status is not
			// "Assigned". With "showChangedColorCode" on (the default), a done row shows
			// doneoffice for BV and donehome otherwise; with it off, a done row shows notdonehome.
			// A row not done shows office for BV, notdonehome otherwise. Example: BV, 2 check-ins,
			// status "Active", preference on → doneoffice.
			if ( (helper.getLocationTotalCheckinCount(c) > 0) && (!helper.getLocationStatus(c).equalsIgnoreCase("Assigned")) ) {
				if (prefs.getBoolean("showChangedColorCode",true) ) {
					if (switchPlaceIcon ==true) {
						icon.setImageResource(R.drawable.doneoffice);
					} else {
						icon.setImageResource(R.drawable.donehome);
					}
				} else {
					if (! prefs.getBoolean("showChangedColorCode",true)) {
						icon.setImageResource(R.drawable.notdonehome);
					} 
				}
			} else {
				if (switchPlaceIcon ==true) {
					icon.setImageResource(R.drawable.office);
				} else {
					icon.setImageResource(R.drawable.notdonehome);
				}
			}


		}
	}

	/**
	 * Hides the spinner shown by startRosterReceiveBackgroundTask; only a positive value triggers
	 * a re-query, and zero or a negative value leaves the list as it is.
	 */
	public void handleEmailReceiveTaskComplete(long returnValue) {

		setProgressBarIndeterminateVisibility(false);

		// If properly received the number should be non-zero
		if (returnValue > 0) {
			// There are new rosters, update the adapter
			if (locations != null) {
				// The old cursor stops being managed before it is closed, so the activity does not
				// later act on a closed cursor; the new cursor is managed and handed to the
				// adapter.
				stopManagingCursor(locations);
				locations.close();
			}

			Time now = new Time();
			now.setToNow();

			locations = helper.getAllDutyRosterLocations(active_rosterId, now,
					prefs.getBoolean("placeListShowCompletedPlaces", true), false);
			startManagingCursor(locations);

			adapter.changeCursor(locations);

		}
	}

	//Make a email (places list) receiving task
	private EmployeeEmailReceiveTask makeEmployeeEmailReceiveTask() {

		// The IMEI and phone number are read from deviceDetails by key and passed to the task
		// unchecked.
		return (new EmployeeEmailReceiveTask(getApplicationContext(),
				active_employeeId, this, prefs, deviceDetails
						.get("com.RenroVo.Helios._KEY_IMEI_ID"),
						deviceDetails.get("com.RenroVo.Helios._KEY_PHONE_NUMBER")));


	}

	private void startRosterReceiveBackgroundTask(String[] match) {
		EmployeeEmailReceiveTask task = makeEmployeeEmailReceiveTask();
		// The spinner turned on below stays visible until handleEmailReceiveTaskComplete hides it.
		task.execute(match);
		Toast.makeText(this, "Looking for latest roster",
				Toast.LENGTH_LONG).show();
		setProgressBarIndeterminateVisibility(true);
	}
}

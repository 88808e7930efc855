/*
 * Lists the duty locations of one roster and hands the chosen location id back to the calling
 * activity as a result. onCreate and onResume query the roster and its locations with filters
 * taken from shared preferences, then bind them through LocationAdapter, whose LocationHolder rows
 * pick text, layout and icon for each location. A login/logout button flips a user state that
 * setUserState and getUserState keep as JSON in a per-person stored value, after a confirmation
 * dialog. A refresh menu item starts an EmployeeEmailReceiveTask, which reports back through
 * handleEmailReceiveTaskComplete so the list can swap in a freshly queried cursor.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class LocationsList extends ListActivity {

	// Define reference variables 
	public static LocationAdapter adapter = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult handles both the same way.
	 */
	public static final int SHOW_LOCATION_DETAILS_REQUEST = 0;
	public static final int SHOW_MAP_REQUEST = 1;

	/**
	 * Opened in onCreate and closed in onDestroy, so it is only usable between those two calls.
	 */
	EmployeeHelper helper = null;
	Cursor locations = null;
	Cursor activeroster = null;
	/**
	 * Both ids stay -1 when the launching intent carried no such extra.
	 */
	private long active_rosterId = -1;
	private long active_employeeId = -1;

	/**
	 * Filled at the end of onCreate and read by makeEmployeeEmailReceiveTask for the IMEI and
	 * phone number keys.
	 */
	HashMap<String,String> deviceDetails = null;
	SharedPreferences prefs = null;

	// Variable to track which location was selected from the list
	private long selected_locationid = -1;

	//Layout variables for LoggedIn/LoggedOut button
	public static final int SHOW_BUTTON_LAYOUT = View.VISIBLE;
	public static final int HIDE_BUTTON_LAYOUT = View.GONE;

	Button login_button;
	LinearLayout loginButtonLayout;
	TextView loginLogoutTimeTextView;

	//Variable for checking List view first attempt
	Boolean isListFirstTime = true;
	Boolean isOkLogIn = false;

	//Obtain date and time
	Calendar c;
	SimpleDateFormat df;
	Time now;

	//To track user state with ok result or not
	Boolean isOk;

	private String mGetSavedData;
	String state;
	String time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; it enables the title-bar spinner that
		// startRosterReceiveBackgroundTask turns on and handleEmailReceiveTaskComplete turns off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.locations);
		now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		active_rosterId = getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
		active_employeeId = getIntent().getLongExtra("com.RenroVo.Helios._EMPLOYEE_ID", -1);

		login_button = (Button)findViewById(R.id.login_button_id);

		loginLogoutTimeTextView = (TextView)findViewById(R.id.loginLogoutTextView_id);
		loginButtonLayout = (LinearLayout)findViewById(R.id.tableLayout_id);

		helper = new EmployeeHelper(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (prefs.getBoolean("showloginbutton", false)) {
			loginButtonLayout.setVisibility(SHOW_BUTTON_LAYOUT);
		} else {
			loginButtonLayout.setVisibility(HIDE_BUTTON_LAYOUT);
		}

		//Retrieve userState from(empty if not avilable) database 
		//sets the settings according to userState at this time 
		UserLoginState userLoginState = getUserState(helper, active_employeeId);
		Log.i("userLoginState.state", userLoginState.state);
		// The preference defaults to true and only doOnTrueResult writes false, so the "logged
		// in/out at" line stays hidden until the user has toggled the state once; from then on
		// every launch restores it.
		isListFirstTime = getIsListViewShownFirstTime();

		// Any stored state other than "Logged Out" (ignoring case) is treated as logged in.
		if (userLoginState.state.equalsIgnoreCase("Logged Out")) {
			if (!isListFirstTime) {
				uiChangeAccordingtoUserStateLogOut(userLoginState.stateChangedTime);
			}
		} else {
			if(!isListFirstTime) {
				uiChangeAccordingtoUserStateLogIn(userLoginState.stateChangedTime);
			}
		}

		setTitle(HeliosActivity.getActivityTitle(helper, getString(com.RenroVo.Chitrgupt.R.string.app_name)));

		activeroster = helper.getRoster(active_rosterId);

		// Managed cursors follow the activity lifecycle, being deactivated and requeried with it.
		startManagingCursor(activeroster);

		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the stored state on each tap instead of trusting the button label, so the
				// dialog title matches what is in the database.
				UserLoginState userLoginState = getUserState(helper, active_employeeId);
				if (userLoginState.state.equalsIgnoreCase("Logged Out")){
					showDialog("Log In", "Do You wish to proceed?");
				} else {
					showDialog("Log Out", "Do You wish to proceed?");
				}

			}
		});

		// When no roster row exists, locations stays null and the adapter is built over a null
		// cursor, which shows an empty list.
		if (activeroster.moveToFirst()) {
			Time now = new Time();
			now.setToNow();
			// The third argument is whether completed places are shown (default true); the last is
			// the nearby-only flag.
			if (prefs.getBoolean("showOnlyNearByPoints", false)) {
				locations = helper.getAllDutyRosterLocations(
						active_rosterId, now,
						prefs.getBoolean(
								"placeListShowCompletedPlaces", true), true);
			} else {
				locations = helper.getAllDutyRosterLocations(
						active_rosterId, now,
						prefs.getBoolean(
								"placeListShowCompletedPlaces", true), false);
			}
			startManagingCursor(locations);
		}

		adapter = new LocationAdapter(locations);
		setListAdapter(adapter);

		deviceDetails = HeliosActivity.getDeviceId(getApplicationContext());
	}	

	/**
	 * The button then offers the opposite action, and the status line shows when the state
	 * changed.
	 */
	public void uiChangeAccordingtoUserStateLogIn(String statetime) {

		login_button.setText("Log out");
		loginLogoutTimeTextView.setVisibility(View.VISIBLE);
		loginLogoutTimeTextView.setText("logged in at " + statetime);
	}

	public void uiChangeAccordingtoUserStateLogOut(String statetime) {

		login_button.setText("Log in");
		loginLogoutTimeTextView.setVisibility(View.VISIBLE);
		loginLogoutTimeTextView.setText("logged out at " + statetime);
	}

	public void setIsListViewShownFirstTime(Boolean value) {

		// commit writes synchronously, so the flag is on disk before the next onCreate reads it.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isListFirstTime", value);
		editor.commit();
	}

	public Boolean getIsListViewShownFirstTime() {
		return (prefs.getBoolean("isListFirstTime", true));
	}

	/**
	 * Serialises the state to JSON and upserts it under the person value "User State";
	 * serialisation or storage errors are only printed, so callers carry on updating the UI either
	 * way.
	 */
	public static void setUserState (EmployeeHelper helper, long employeeId, String userState, String time) {
		UserLoginState userLoginState = new UserLoginState();
		userLoginState.state = userState;
		userLoginState.stateChangedTime = time;

		// Called before the shared mapper is used.
		ChitrguptJavaUtilities.init();
		try {
			helper.insertOrUpdatePersonOSDValue(employeeId, "User State", ChitrguptJavaUtilities.mapper.writeValueAsString(userLoginState));
			Log.i("userState mapper", ChitrguptJavaUtilities.mapper.writeValueAsString(userLoginState));
			Log.i("userState in setUSerState", helper.getPersonOSDValue(employeeId, "User State"));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "Logged Out" with a blank time when nothing is stored or the stored JSON cannot be
	 * parsed; otherwise the parsed object replaces the default.
	 */
	public static UserLoginState getUserState (EmployeeHelper helper, long employeeId) {
		ChitrguptJavaUtilities.init();
		UserLoginState userLoginState = new UserLoginState();
		userLoginState.state = "Logged Out";
		userLoginState.stateChangedTime = " ";
		try {

			// The stored value is read again for parsing and for logging, so up to three lookups
			// happen per call.
			if (helper.getPersonOSDValue(employeeId, "User State") != null) {
				userLoginState = ChitrguptJavaUtilities.mapper.readValue(helper.getPersonOSDValue(employeeId, "User State"), UserLoginState.class);
				Log.i("userState in getUSerState", helper.getPersonOSDValue(employeeId, "User State"));
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userLoginState;
	}

	/**
	 * Flips the stored state: from "Logged Out" it writes "Logged In" with the current time,
	 * otherwise it writes "Logged Out"; either way it clears the first-time flag so later launches
	 * show the status line.
	 */
	private void doOnTrueResult() {

		isOk = true;
		UserLoginState userLoginState = getUserState(helper, active_employeeId);
		Log.i("login state from helper", "" + userLoginState.state);

		if (userLoginState.state.equalsIgnoreCase("Logged Out")) {
			if (isOk) {
				c = Calendar.getInstance();
				// Formats with the default locale and time zone into a 19-character "yyyy-MM-dd
				// HH:mm:ss" stamp, the same string shown after "logged in at".
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String userStatetimeLogIn = df.format(c.getTime());
				setUserState(helper, active_employeeId, "Logged In", userStatetimeLogIn);
				uiChangeAccordingtoUserStateLogIn(userStatetimeLogIn);
				setIsListViewShownFirstTime(false);
				isListFirstTime = false;
			}
		} else {
			if (isOk) {
				c = Calendar.getInstance();
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String userStatetimeLogOut = df.format(c.getTime());
				setUserState(helper, active_employeeId, "Logged Out", userStatetimeLogOut);
				uiChangeAccordingtoUserStateLogOut(userStatetimeLogOut);
				setIsListViewShownFirstTime(false);
				isListFirstTime = false;
			}
		}
	}

	/**
	 * Cancel only records the choice; nothing is written and the UI is unchanged.
	 */
	private void doOnFalseResult() {
		isOk = false;
	}

	public void showDialog(String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot close the dialog and the user must pick OK or
		// Cancel.
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doOnTrueResult();
				dialog.dismiss();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doOnFalseResult();
				dialog.dismiss();
			}
		});

		builder.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes both cursors and the database helper; the null checks cover the case where no
		// roster row was found and locations was never queried.
		if (activeroster != null) {
			activeroster.close();
		}
		if (locations != null) {
			locations.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// The bathline menu wins over the other two; otherwise showVegaProcessList picks between
		// the vega menu and the standard list options.
		if (prefs.getBoolean("setBathlineAddLocation", false)) {
			new MenuInflater(this).inflate(R.menu.bathline_add_location, menu);
		} else if (!prefs.getBoolean("showVegaProcessList", false)) {
			new MenuInflater(this).inflate(R.menu.locationlist_options, menu);
		} else {
			new MenuInflater(this).inflate(R.menu.vega_menu, menu);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map) {
			Intent i =
					new Intent(this, LocationMap.class);

			i.putExtra("com.RenroVo.Helios._ROSTER_ID", active_rosterId);

			startActivityForResult(i, SHOW_MAP_REQUEST);
		} else if (item.getItemId() == R.id.locationListRefreshLocations) {
			// The refresh passes the current employee's employer id as the task's single argument;
			// if no employee row is found, matches[0] stays null and the task still starts.
			Cursor temp = helper.getEmployee(active_employeeId);

			String[] matches = new String[1];

			if (temp.moveToFirst()) {
				matches[0] = helper.getEmployerID(temp);
			}
			temp.close();
			startRosterReceiveBackgroundTask(matches);

		} else if (item.getItemId() == R.id.locationListPrefs) {
			// Preferences and add-location return true as handled; map and refresh fall through to
			// the superclass result.
			startActivity (new Intent(this, PreferencesUnlockScreen.class));
			return (true);
		} else if (item.getItemId() == R.id.add_bathline_location) {
			onSearchRequested();
			return (true);
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Shows the location's address for confirmation, and OK calls finishLocationSelected; if the
	 * location row is missing no dialog appears, yet selected_locationid still keeps the id.
	 */
	private void startLocationSelected(long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		selected_locationid = id;

		Cursor selectedLocationCursor = helper.getLocation(id);

		if (selectedLocationCursor.moveToFirst()) {

			String selectedLocationAddress = helper.getAddress(selectedLocationCursor);

			builder.setTitle("Please confirm location")
			.setMessage(selectedLocationAddress)
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancelLocationSelected();
				}
			})

			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishLocationSelected();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		selectedLocationCursor.close();
	}

	private void cancelLocationSelected() {
		// Reset to -1 so a cancelled choice is not carried into a later confirmation.
		selected_locationid = -1;
	}

	/**
	 * Marks the location "Active" in the database before returning its id with RESULT_OK and
	 * closing this list.
	 */
	private void finishLocationSelected() {
		helper.updateLocationStatus(selected_locationid, "Active");

		// Return the location selected
		Intent returnIntent = new Intent();
		returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", selected_locationid);
		setResult(Activity.RESULT_OK, returnIntent);     
		finish();
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id){
		// Either confirm the location first or return it right away
		if (prefs.getBoolean("skipHomeScreen", false)) {
			// The id is the row id the CursorAdapter takes from the locations cursor.
			startLocationSelected(id);
		} else {
			selected_locationid = id;
			finishLocationSelected();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Passes a location chosen in a child activity straight up to this activity's caller; a
		// non-OK result or a missing id (-1) leaves the list open.
		if (requestCode == SHOW_LOCATION_DETAILS_REQUEST || requestCode == SHOW_MAP_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Return the location selected
				long id = intent.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
				if (id != -1) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", id);
					setResult(Activity.RESULT_OK, returnIntent);     
					finish();
				}
			}
		}
	}

	/**
	 * Invoked by the receive task with the number of locations inserted; zero or fewer keeps the
	 * current list and only stops the spinner.
	 */
	public void handleEmailReceiveTaskComplete(long insertedLocations) {
		setProgressBarIndeterminateVisibility(false);
		if (insertedLocations > 0) {
			if (locations != null) {
				// The old cursor is unmanaged before closing so the activity does not try to
				// requery a closed cursor later.
				stopManagingCursor(locations);
				locations.close();
			}
			Time now = new Time();
			now.setToNow();
			locations = helper.getAllDutyRosterLocations(active_rosterId, now, prefs.getBoolean("placeListShowCompletedPlaces", true), prefs.getBoolean("showOnlyNearByPoints", false));
			startManagingCursor(locations);
			// changeCursor swaps the new cursor into the existing adapter, so the list redraws
			// without a new adapter.
			adapter.changeCursor(locations);
		}
	}

	private EmployeeEmailReceiveTask makeEmployeeEmailReceiveTask() {
		// The task gets this activity to call back into, plus the device's IMEI and phone number
		// from deviceDetails.
		return (new EmployeeEmailReceiveTask(getApplicationContext(), active_employeeId, this, prefs, deviceDetails.get("com.RenroVo.Helios._KEY_IMEI_ID"), deviceDetails.get("com.RenroVo.Helios._KEY_PHONE_NUMBER")));
	}
	
	private void startRosterReceiveBackgroundTask (String[] matches) {
		EmployeeEmailReceiveTask task = makeEmployeeEmailReceiveTask();
		// execute runs the task in the background, so the toast and spinner show at once; the
		// spinner is cleared in handleEmailReceiveTaskComplete.
		task.execute(matches);

		Toast.makeText(this, "Looking for latest roster", Toast.LENGTH_LONG).show();
		setProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * Two lookups: first the id of the place value name "Verification Type", then this location's
	 * value for that name. It falls back to "RV" when either is missing and is called for every
	 * row that populateFrom binds.
	 */
	public static String getLocationVerificationType(EmployeeHelper helper, long locationId) {
		String verificationType = "RV";
		Cursor placeOSDNameCursor = helper.getPlaceOSDName("Verification Type");
		long nameid = -1;
		
		if (placeOSDNameCursor.moveToFirst()) {
			nameid = helper.getId(placeOSDNameCursor);
		}
		placeOSDNameCursor.close();
			
		if (nameid != -1) {
			Cursor verificationTypeCursor = helper.getPlaceOSD(locationId, nameid);
			if (verificationTypeCursor.moveToFirst()) {
				verificationType = helper.getPlaceOSDValue (verificationTypeCursor);
			} 	
			verificationTypeCursor.close();
		}
		
		return (verificationType);
	}
	
	/**
	 * Same two-step lookup as getLocationVerificationType, for "Product Name", falling back to
	 * "Unknown".
	 */
	public static String getLocationProductName(EmployeeHelper helper, long locationId) {
			String productName = "Unknown";
			Cursor placeOSDNameCursor = helper.getPlaceOSDName("Product Name");
			long nameid = -1;
			
			if (placeOSDNameCursor.moveToFirst()) {
				nameid = helper.getId(placeOSDNameCursor);
			}
			placeOSDNameCursor.close();
				
			if (nameid != -1) {
				Cursor productNameCursor = helper.getPlaceOSD(locationId, nameid);
				if (productNameCursor.moveToFirst()) {
					productName = helper.getPlaceOSDValue (productNameCursor);
				} 	
				productNameCursor.close();
			}
			
			return (productName);
		}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first start the roster and locations are
		// queried a second time and a new adapter replaces the one built in onCreate; returning
		// from another screen re-queries in the same way.
		super.onResume();
		activeroster = helper.getRoster(active_rosterId);
		startManagingCursor(activeroster);
		if (activeroster.moveToFirst()){
			Time now = new Time();
			now.setToNow();
			if (prefs.getBoolean("showOnlyNearByPoints", false)) {
				locations = helper.getAllDutyRosterLocations(
						active_rosterId, now,
						prefs.getBoolean(
								"placeListShowCompletedPlaces", true), true);
			} else {
				locations = helper.getAllDutyRosterLocations(
						active_rosterId, now,
						prefs.getBoolean(
								"placeListShowCompletedPlaces", true), false);
			}
			startManagingCursor(locations);

		}
		adapter = new LocationAdapter(locations);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void saveDbFile () {
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				String backupDBPath = "backupEmployees.db";
				File currentDB = getDatabasePath("HeliosEmployeeTracker.db");
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * newView picks the row layout and caches the row's views in a LocationHolder tag, so bindView
	 * on a recycled row only refills text and icon.
	 */
	class LocationAdapter extends CursorAdapter {
		LocationAdapter(Cursor c) {
			super(LocationsList.this.getApplicationContext(), c);
		}

		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			LocationHolder holder = (LocationHolder) row.getTag();
			holder.populateFrom(c, helper, prefs);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row;
			// showDocketNumber takes precedence: with both flags set the docket layout is used.
			if (prefs.getBoolean("showDocketNumber", false)) {
				row = inflater.inflate(R.layout.locationrow, parent, false);
			} else if (prefs.getBoolean("showAppointmentTime", false)) {
				row = inflater.inflate(R.layout.policyrow, parent, false);
			} else {
				row = inflater.inflate(R.layout.row, parent, false);
			}
			LocationHolder holder = new LocationHolder(row, prefs);
			row.setTag(holder);

			return (row);
		}
	}

	/**
	 * docketno is only looked up when showDocketNumber is set and stays null otherwise;
	 * populateFrom checks the same preference before using it.
	 */
	static class LocationHolder {
		private TextView name = null;
		private TextView address = null;
		private ImageView icon = null;
		private TextView docketno = null;
		private TextView appointmentTime = null;


		LocationHolder(View row, SharedPreferences prefs) {
			name = (TextView) row.findViewById(R.id.title);
			address = (TextView) row.findViewById(R.id.address);
			appointmentTime = (TextView) row.findViewById(R.id.apptime);


			// By default the address takes the layout's own line limit; the full-address
			// preference allows two lines.
			if (prefs.getBoolean("placeListShowFullAddress", false)) {
				address.setMaxLines(2);
			}
			icon = (ImageView) row.findViewById(R.id.icon);
			if (prefs.getBoolean("showDocketNumber", false)) {
				docketno = (TextView) row.findViewById(R.id.docketnumber);
			}
		}

		void populateFrom(Cursor c, EmployeeHelper helper, SharedPreferences prefs) {
			// With the default "placeLocationID" format the row title is the location's employer
			// id; any other value shows the location name.
			String value = prefs.getString("placeListFormat", "placeLocationID");
			
			if (prefs.getBoolean("showAppointmentTime", false)) {
				// The appointment time is stored as epoch milliseconds in text; for example the
				// stored value "0" formats as the epoch in the device time zone with the pattern
				// "MMM dd,yyyy HH:mm". A null value leaves the previous text on a recycled row,
				// and non-numeric text makes Long.parseLong throw.
				String time = helper.getPlaceOSDValue(helper.getId(c), "Appointment Time");
				String dateFormat = "MMM dd,yyyy HH:mm";
				DateFormat formatter = new SimpleDateFormat(dateFormat);
				Calendar calendar = Calendar.getInstance();
				if(time != null){
					calendar.setTimeInMillis(Long.parseLong(time));
					String formattedTime = formatter.format(calendar.getTime());
					appointmentTime.setText(formattedTime);
				}				
			}
				
			if(value.equalsIgnoreCase("placeLocationID")) {
				name.setText(helper.getLocationEmployerId(c));
			} else {
				name.setText(helper.getName(c));
			}
			address.setText(helper.getAddress(c));
			
			if (prefs.getBoolean("showAppointmentTime", false)) {
				
			}

			if (prefs.getBoolean("showDocketNumber", false)) {
				// With showRetentionScreen on (the default) the docket field shows the location's
				// mobile, otherwise its employer id.
				if (prefs.getBoolean("showRetentionScreen", true)) {
					docketno.setText(helper.getLocationMobile(c));
				} else {
					docketno.setText(helper.getLocationEmployerId(c));
				}
			}
			// BV locations get the office icons, all others the home icons
			boolean switchPlaceIcon = false;
			if (getLocationVerificationType(helper, helper.getId(c)).equalsIgnoreCase("BV")) {
				switchPlaceIcon = true;
			}
			// A location counts as done only when it has at least one check-in and its status is
			// not "Assigned"; for example two check-ins, status "Active" and type "BV" give the
			// doneoffice icon. With showChangedColorCode off, done locations keep the notdonehome
			// icon.
			if (helper.getLocationTotalCheckinCount(c) > 0 && !helper.getLocationStatus(c).equalsIgnoreCase("Assigned")) {
				if (prefs.getBoolean("showChangedColorCode", true)) {
					if (switchPlaceIcon) {
						icon.setImageResource(R.drawable.doneoffice);
					} else {
						icon.setImageResource(R.drawable.donehome);		
					}
				} else if (!prefs.getBoolean("showChangedColorCode", true)) {
					icon.setImageResource(R.drawable.notdonehome);
				}
			} else {
				// Locations not yet done get the office icon for "BV" and notdonehome for every
				// other type.
				if (switchPlaceIcon) {
					icon.setImageResource(R.drawable.office);
				} else {
					icon.setImageResource(R.drawable.notdonehome);
				}
			}
		}
	}
}

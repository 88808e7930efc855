/*
 * Exercises LocationsList through Robolectric against a real database seeded in setUp. The seed
 * has one employee, one roster and four places: beta and delta are tagged with the BV verification
 * type, and gamma and delta are checked in and Completed, which covers all four icon cases. Every
 * test reopens the list with open() after changing a setting, because the list reads preferences
 * when it is created. The helpers row, text and icon build a fresh row and read its views.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LocationsListTest {
	static final String LOCATION_ID = "com.RenroVo.Helios._LOCATION_ID";
	Context ctx;
	EmployeeHelper helper;
	SharedPreferences prefs;
	/**
	 * Database ids of the seeded rows, compared against list item ids, result extras and the
	 * active location.
	 */
	long roster, employee, alpha, beta, gamma, delta;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		helper = new EmployeeHelper(ctx);
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		EmployeeDetails person = new EmployeeDetails();
		person.setEmployerID("E7");
		employee = helper.insertOrUpdateEmployee(person);
		roster = helper.insertRoster(UUID.randomUUID(), "Roster");
		alpha = TestSupport.addPlace(helper, roster, "Alpha", "L1", "1 Alpha Road");
		beta = TestSupport.addPlace(helper, roster, "Beta", "L2", "2 Beta Road");
		gamma = TestSupport.addPlace(helper, roster, "Gamma", "L3", "3 Gamma Road");
		delta = TestSupport.addPlace(helper, roster, "Delta", "L4", "4 Delta Road");
		helper.insertOrUpdatePlaceOSDValue(beta, "Verification Type", "BV");
		helper.insertOrUpdatePlaceOSDValue(delta, "Verification Type", "BV");
		// Gives gamma and delta a check-in and the Completed status; they show done icons and drop
		// out when completed places are hidden.
		for (long place : new long[] { gamma, delta }) {
			helper.insertCheckin(UUID.randomUUID(), roster, employee, place, -1, null, 0, "Completed", null);
			helper.updateLocationStatus(place, "Completed");
		}
	}

	@After
	public void tearDown() {
		helper.close();
	}

	/**
	 * Builds the list through resume with roster and employee extras, so each call sees the
	 * preferences as they are at that moment.
	 */
	LocationsList open() {
		Intent i = new Intent(ctx, LocationsList.class);
		i.putExtra("com.RenroVo.Helios._ROSTER_ID", roster);
		i.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", employee);
		return Robolectric.buildActivity(LocationsList.class, i).setup().get();
	}

	static View row(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Asks the adapter for a fresh row with no convertView, so the view reflects current data
		// and settings rather than a recycled row.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int icon(View row) {
		// Reads which drawable resource the icon was created from, as recorded by Robolectric's
		// shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsFollowTheRowSettings() {
		LocationsList list = open();
		// Completed places are shown by default, so all four rows appear.
		assertEquals(4, list.getListAdapter().getCount());
		View first = row(list, 0);
		assertEquals("L1", text(first, R.id.title));
		assertEquals("1 Alpha Road", text(first, R.id.address));
		assertNull(first.findViewById(R.id.docketnumber));
		// Default icons by place: alpha (no type, not done) notdonehome, beta (BV) office, gamma
		// done home, delta (BV, done) doneoffice. BV selects the office pictures and completion
		// selects the done ones.
		assertEquals(R.drawable.notdonehome, icon(first));
		assertEquals(R.drawable.office, icon(row(list, 1)));
		assertEquals(R.drawable.donehome, icon(row(list, 2)));
		assertEquals(R.drawable.doneoffice, icon(row(list, 3)));

		// placeName switches the title from the location id to the name, and the docket and full
		// address settings add their views. With changed colour codes off, even the completed BV
		// place falls back to notdonehome.
		prefs.edit().putString("placeListFormat", "placeName").putBoolean("showDocketNumber", true)
				.putBoolean("placeListShowFullAddress", true).putBoolean("showChangedColorCode", false).commit();
		list = open();
		View done = row(list, 3);
		assertEquals("Delta", text(done, R.id.title));
		// With showRetentionScreen on by default, the docket reads 98100L4; after it is turned
		// off, the next open shows the plain location id L4.
		assertEquals("98100L4", text(done, R.id.docketnumber));
		// Full address lets the address view wrap to two lines.
		assertEquals(2, ((TextView) done.findViewById(R.id.address)).getMaxLines());
		assertEquals(R.drawable.notdonehome, icon(done));
		prefs.edit().putBoolean("showRetentionScreen", false).commit();
		assertEquals("L4", text(row(open(), 3), R.id.docketnumber));

		Calendar when = Calendar.getInstance();
		when.set(2024, Calendar.MARCH, 5, 14, 30);
		// The appointment time is stored as epoch milliseconds in a string, and the row shows it
		// in the default time zone, so the expected text matches the local Calendar fields set
		// above.
		helper.insertOrUpdatePlaceOSDValue(alpha, "Appointment Time", Long.toString(when.getTimeInMillis()));
		prefs.edit().putBoolean("showAppointmentTime", true).commit();
		View both = row(open(), 0);
		// With both the time and docket settings on, the row shows both.
		assertEquals("Mar 05,2024 14:30", text(both, R.id.apptime));
		assertEquals("L1", text(both, R.id.docketnumber));
		prefs.edit().putBoolean("showDocketNumber", false).commit();
		View timed = row(open(), 0);
		assertEquals("Mar 05,2024 14:30", text(timed, R.id.apptime));
		// Turning the docket setting off removes the docket view from the row entirely, not just
		// its text, while the time stays.
		assertNull(timed.findViewById(R.id.docketnumber));
	}

	@Test
	public void tappingAPlaceReturnsItAndMarksItActive() {
		LocationsList list = open();
		ListView lv = list.getListView();
		// Tapping row 1 (beta) by default returns at once, with no dialog.
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(beta, shadowOf(list).getResultIntent().getLongExtra(LOCATION_ID, -1));
		// The returned place is also the roster's active location, so the status was written
		// before finish.
		assertEquals(beta, HeliosActivity.getActiveLocation(helper, roster).getId());

		// With skipHomeScreen on, a tap first shows a dialog with the place's address. Negative
		// leaves the list open and the place still Assigned, and positive then acts like the plain
		// tap.
		prefs.edit().putBoolean("skipHomeScreen", true).commit();
		list = open();
		lv = list.getListView();
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1 Alpha Road", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work queued by the dialog button before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
		assertEquals("Assigned", helper.getDutyLocation(alpha).getStatus());

		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		assertEquals(alpha, shadowOf(list).getResultIntent().getLongExtra(LOCATION_ID, -1));
		assertEquals(alpha, HeliosActivity.getActiveLocation(helper, roster).getId());
	}

	@Test
	public void logInAndOutAreConfirmedStoredAndShownNextTime() {
		// The login bar stays hidden unless showloginbutton is set.
		assertEquals(View.GONE, open().findViewById(R.id.tableLayout_id).getVisibility());
		prefs.edit().putBoolean("showloginbutton", true).commit();
		LocationsList list = open();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tableLayout_id).getVisibility());
		list.findViewById(R.id.login_button_id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log In", shadowOf(dialog).getTitle().toString());
		// Confirming the Log In dialog stores the employee's state as JSON, which getUserState
		// reads back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		UserLoginState state = LocationsList.getUserState(helper, employee);
		assertEquals("Logged In", state.state);
		// The time is a yyyy-MM-dd HH:mm:ss string, and the label shows it after "logged in at".
		assertTrue(state.stateChangedTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("logged in at " + state.stateChangedTime, text(list.getWindow().getDecorView(), R.id.loginLogoutTextView_id));

		// A new list restores the stored state: the button offers Log out and the label keeps the
		// earlier time.
		LocationsList next = open();
		Button button = (Button) next.findViewById(R.id.login_button_id);
		assertEquals("Log out", button.getText().toString());
		assertEquals("logged in at " + state.stateChangedTime, text(next.getWindow().getDecorView(), R.id.loginLogoutTextView_id));
		button.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log Out", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Log out is stored, and the same button's text flips back to Log in without reopening the
		// list.
		assertEquals("Logged Out", LocationsList.getUserState(helper, employee).state);
		assertEquals("Log in", button.getText().toString());
	}

	@Test
	public void mapMenuPickReturnsThroughTheList() {
		Location position = new Location("Helios");
		position.setLatitude(12.5);
		position.setLongitude(77.25);
		// Only gamma gets a position, so only gamma's map line is checked.
		helper.updateLocationPosition(gamma, position);
		LocationsList list = open();
		// The process list is VegaLocationsList's alone.
		assertNull(shadowOf(list).getOptionsMenu().findItem(R.id.locationListSelectProcess));
		shadowOf(list).clickMenuItem(R.id.map);
		// The started intent carries the roster id, since LocationMap built from it lists all four
		// places.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(LocationMap.class.getName(), started.intent.getComponent().getClassName());

		LocationMap map = Robolectric.buildActivity(LocationMap.class, started.intent).setup().get();
		ListView points = (ListView) map.findViewById(R.id.locationMapList);
		assertEquals(4, points.getAdapter().getCount());
		assertEquals("Gamma (12.5, 77.25)", points.getAdapter().getItem(2));
		// Row 2 is gamma because LocationMap keeps the query order; the tap marks gamma Active and
		// sets RESULT_OK.
		points.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals(gamma, HeliosActivity.getActiveLocation(helper, roster).getId());

		// The list passes the map's pick on as its own result and finishes, so the caller gets
		// gamma's id.
		shadowOf(list).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(list.isFinishing());
		assertEquals(gamma, shadowOf(list).getResultIntent().getLongExtra(LOCATION_ID, -1));
	}

	@Test
	public void settingsMenuShowsTheSettingsTheListReads() {
		LocationsList list = open();
		shadowOf(list).clickMenuItem(R.id.locationListPrefs);
		// The settings item uses a plain startActivity, not one for a result.
		Intent started = shadowOf(list).getNextStartedActivity();
		PreferencesUnlockScreen screen = Robolectric.buildActivity(PreferencesUnlockScreen.class, started).setup().get();
		// With nothing saved, these six boxes are off and the next three on, and the row format is
		// placeLocationID, which is why rows show the location id as their title.
		for (String key : new String[] { "showOnlyNearByPoints", "showDocketNumber", "showAppointmentTime",
				"placeListShowFullAddress", "skipHomeScreen", "showloginbutton" }) {
			assertFalse(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
		}
		for (String key : new String[] { "placeListShowCompletedPlaces", "showChangedColorCode", "showRetentionScreen" }) {
			assertTrue(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
		}
		assertEquals("placeLocationID", ((ListPreference) screen.findPreference("placeListFormat")).getValue());

		CheckBoxPreference login = (CheckBoxPreference) screen.findPreference("showloginbutton");
		ListView lv = screen.getListView();
		// Finds the adapter position of the login checkbox and clicks it, which toggles and saves
		// the key the normal way.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == login) {
				lv.performItemClick(null, i, i);
			}
		}
		assertTrue(prefs.getBoolean("showloginbutton", false));
		// A new list then shows the login bar, so the screen and the list share the same default
		// preferences.
		assertEquals(View.VISIBLE, open().findViewById(R.id.tableLayout_id).getVisibility());
	}

	@Test
	public void completedPlacesSettingAndPlaceOSDDefaults() {
		// Hiding completed places leaves alpha and beta, in insertion order.
		prefs.edit().putBoolean("placeListShowCompletedPlaces", false).commit();
		LocationsList list = open();
		ListView lv = list.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(alpha, lv.getItemIdAtPosition(0));
		assertEquals(beta, lv.getItemIdAtPosition(1));
		// A refresh keeps to the same setting.
		list.handleEmailReceiveTaskComplete(1);
		assertEquals(2, lv.getAdapter().getCount());

		// A place without a Verification Type OSD reads as RV; a place with one gets the stored
		// value.
		assertEquals("RV", LocationsList.getLocationVerificationType(helper, alpha));
		assertEquals("BV", LocationsList.getLocationVerificationType(helper, beta));
		// Product Name defaults to Unknown, and setting it on beta leaves alpha unchanged.
		assertEquals("Unknown", LocationsList.getLocationProductName(helper, alpha));
		helper.insertOrUpdatePlaceOSDValue(beta, "Product Name", "Home Loan");
		assertEquals("Unknown", LocationsList.getLocationProductName(helper, alpha));
		assertEquals("Home Loan", LocationsList.getLocationProductName(helper, beta));
	}
}

/*
 * Each test starts a local server, points the app at it through the chitrgupt.server system
 * property, and shuts both down afterwards. The tests cover first-run organization entry on
 * FirstTimeScreen, picking a place and checking in from the home screen, and posting check-ins
 * through HeliosCheckin and HeliosWakeupService. Results are checked on both sides: in the device
 * database through EmployeeHelper and in what the server recorded. Network work runs on background
 * threads, so the tests poll with TestSupport.waitUntil instead of idling a looper.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptServerStandIn;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * Jobs that talk to the server: the start, device validation and posting check-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * The one organization the server knows. Any other UUID is unknown to it.
	 */
	static final UUID ORG = UUID.fromString("1b4e28ba-2fa1-11d2-883f-0016d3cca427");
	ChitrguptServerStandIn server;
	Context ctx;
	EmployeeHelper helper;
	long rosterId;

	@Before
	public void startServer() throws Exception {
		server = new ChitrguptServerStandIn();
		server.addOrganization(ORG, "Acme Couriers");
		// start(0) returns the port the server listens on, and that port forms the base URL the
		// app reads.
		System.setProperty("chitrgupt.server", "http://127.0.0.1:" + server.start(0));
		ctx = RuntimeEnvironment.getApplication();
		helper = new EmployeeHelper(ctx);
	}

	@After
	public void stopServer() {
		helper.close();
		server.stop();
		// Cleared so later test classes don't reach a server that has stopped.
		System.clearProperty("chitrgupt.server");
	}

	@Test
	public void startSendsADeviceWithoutOrganizationToFirstTimeScreen() {
		// A fresh database has no active organization, so the home screen sends the user to
		// first-time setup.
		Activity home = Robolectric.buildActivity(HeliosActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FirstTimeScreen.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void validatingAKnownOrganizationStoresItAndReturnsOk() throws Exception {
		final FirstTimeScreen screen = Robolectric.buildActivity(FirstTimeScreen.class).setup().get();
		((EditText) screen.findViewById(R.id.firstTimeScreenOrgId)).setText(ORG.toString());
		((Button) screen.findViewById(R.id.firstTimeScreenOrgIdSubmit)).performClick();
		// Validation is asynchronous, so the test waits for the screen to finish before reading
		// its result.
		TestSupport.waitUntil(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Cursor organization = helper.getActiveOrganization();
		assertTrue(organization.moveToFirst());
		assertEquals(ORG, helper.getUUID(organization));
		organization.close();
	}

	@Test
	public void malformedOrUnknownOrganizationKeepsTheScreenOpen() throws Exception {
		final FirstTimeScreen screen = Robolectric.buildActivity(FirstTimeScreen.class).setup().get();
		EditText orgId = (EditText) screen.findViewById(R.id.firstTimeScreenOrgId);
		final Button submit = (Button) screen.findViewById(R.id.firstTimeScreenOrgIdSubmit);
		orgId.setText("not-a-uuid");
		submit.performClick();
		// A malformed id is rejected with a toast, and the button stays usable.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isClickable());

		orgId.setText(UUID.randomUUID().toString());
		submit.performClick();
		// A well-formed but unknown id goes to the server. The button becoming clickable again
		// shows the reply has been handled.
		TestSupport.waitUntil(() -> submit.isClickable());
		assertFalse(screen.isFinishing());
		Cursor organization = helper.getActiveOrganization();
		assertFalse(organization.moveToFirst());
		organization.close();
	}

	@Test
	public void scannedOrganizationFillsTheField() {
		FirstTimeScreen screen = Robolectric.buildActivity(FirstTimeScreen.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.firstTimeScreenScanOrgId);
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scan result is JSON. Only its id ends up in the text field.
		Intent result = new Intent().putExtra("SCAN_RESULT", "{\"id\":\"" + ORG + "\",\"name\":\"Acme Couriers\"}");
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals(ORG.toString(), ((EditText) screen.findViewById(R.id.firstTimeScreenOrgId)).getText().toString());
	}

	@Test
	public void homeScreenKeepsThePickedPlaceOpensItsThingsAndChecksInThere() throws Exception {
		long place = newPlace();
		runWakeupService();
		HeliosActivity home = Robolectric.buildActivity(HeliosActivity.class).setup().get();
		home.findViewById(R.id.heliosPlaces).performClick();
		Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LocationsList.class.getName(), list.getComponent().getClassName());
		assertEquals(rosterId, list.getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1));

		// The place is marked Active before the list's result comes back, and the home screen then
		// opens that place's things.
		helper.updateLocationStatus(place, "Active");
		shadowOf(home).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("com.RenroVo.Helios._LOCATION_ID", place));
		Intent things = shadowOf(home).getNextStartedActivity();
		assertEquals(MuditaThingList.class.getName(), things.getComponent().getClassName());
		assertEquals(place, things.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1));

		// Drains the services started so far, so the check below sees only the one the check-in
		// starts.
		while (shadowOf(home).getNextStartedService() != null) {
		}
		home.findViewById(R.id.heliosCheckin).performClick();
		Cursor checkins = helper.getAllCheckins();
		assertTrue(checkins.moveToLast());
		// The newest check-in is linked back to the place that was picked.
		assertEquals(place, new EmployeeCheckIn(helper, helper.getId(checkins)).getLocationDetails().getId());
		checkins.close();
		assertEquals(HeliosWakeupService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	// Runs the service as the platform would, and waits until its thread has posted and stopped it.
	private void runWakeupService() throws Exception {
		// Built, created and started the way the platform would do it, with start id 1.
		HeliosWakeupService service = Robolectric.buildService(HeliosWakeupService.class).create().startCommand(0, 1).get();
		TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Records a Completed check-in at the place on the current roster. rosterId must already be
	 * set by newPlace.
	 */
	private long checkinAt(long place) {
		EmployeeDutyLocation location = helper.getDutyLocation(place);
		return HeliosActivity.createCheckin(null, ctx, helper, location, rosterId, -1, location.getDutyLocation(), null,
				"Completed", null, -1);
	}


	private long newPlace() {
		// The organization is set before the roster is made, so the roster and place belong to the
		// organization the server knows.
		helper.setActiveOrganization(ORG, "Acme Couriers");
		rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(ctx, helper, false);
		return TestSupport.addPlace(helper, rosterId, "Sharma Residence", "P-7", "12 Park Street");
	}

	@Test
	public void postedCheckinsAreRemovedAndThePlaceCompletesWhenAllArePosted() throws Exception {
		long place = newPlace();
		long first = checkinAt(place);
		final long second = checkinAt(place);
		String placeUUID = helper.getDutyLocation(place).getUUID().toString();

		// A successful post deletes the local row. The server marks the place only after every
		// check-in for it has arrived, so its status is still null.
		assertTrue(new HeliosCheckin(ctx, first).post("device-1"));
		assertFalse(helper.getCheckin(first).moveToFirst());
		assertNull(server.getPlaceStatus(placeUUID));

		// The service posts the remaining check-in. The place then becomes Completed, with both
		// check-ins on the server and a posted count of 2.
		runWakeupService();
		assertEquals("Completed", server.getPlaceStatus(placeUUID));
		assertFalse(helper.getCheckin(second).moveToFirst());
		assertEquals(2, server.getCheckins().size());
		assertEquals(2, helper.getDutyLocation(place).getPostedCheckinCount());
		assertNotNull(HeliosWakeupService.getLatestTransientLocation(helper));
	}

	@Test
	public void serverDownCountsASendAttempt() throws Exception {
		long checkin = checkinAt(newPlace());
		// With the server stopped, the post fails. The row is kept and its sendattempts count goes
		// from 0 to 1.
		server.stop();
		assertFalse(new HeliosCheckin(ctx, checkin).post("device-1"));
		Cursor stored = helper.getCheckin(checkin);
		assertTrue(stored.moveToFirst());
		assertEquals(1, stored.getInt(stored.getColumnIndexOrThrow("sendattempts")));
		stored.close();
	}
}

/*
 * Robolectric tests of check-ins tied to a thing: the ThingDetailType2 screen (plain check-in,
 * photo check-in, photo gallery), the ThingDetailType3 delivery form and the CaptureSignature
 * screen. Each test drives screens with clicks and Robolectric shadows, then reads what was stored
 * back through EmployeeHelper. Activities the screens start, such as the camera or the gallery,
 * are not run by the app. The test delivers their results with receiveResult or builds them
 * itself.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThingCheckinTest {
	static final String THING = "com.RenroVo.Helios._THING_ID";
	Application app = RuntimeEnvironment.getApplication();
	EmployeeHelper helper = new EmployeeHelper(app);
	long placeId;
	long thingId;

	// A place holding one thing, picked after a place that stands lower in the list, and the
	// device's Transient place.
	@Before
	public void setUp() {
		long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(app, helper, false);
		placeId = TestSupport.addPlace(helper, rosterId, "Shop", "E1", "1 Main St");
		// Depot is made Active before Shop. The check-in tests expect the check-in at Shop, the
		// thing's place, not at the place activated first.
		helper.updateLocationStatus(TestSupport.addPlace(helper, rosterId, "Depot", "E2", "2 Main St"), "Active");
		helper.updateLocationStatus(placeId, "Active");
		helper.updateLocationStatus(TestSupport.addPlace(helper, rosterId, "Transient", "T", "Device position"), "Transient");
		thingId = helper.insertOrUpdateThing(UUID.randomUUID(), "Parcel", "Blue", placeId);
		// The expected COD amount the delivery form compares against.
		helper.insertOrUpdateThingOSDValue(thingId, "COD Amount", "500");
	}

	/**
	 * The tests treat the last row of getAllCheckins as the check-in just made.
	 */
	private EmployeeCheckIn lastCheckin() {
		Cursor c = helper.getAllCheckins();
		c.moveToLast();
		return new EmployeeCheckIn(helper, helper.getId(c));
	}

	// Check in, photo check-in counted, and the count button opens the thing's photos.
	@Test
	public void thingDetailCheckinsAndGallery() throws Exception {
		// The same intent is reused to build a fresh screen for each step, since each step ends
		// with the screen setting a result.
		Intent open = new Intent(app, ThingDetailType2.class).putExtra(THING, thingId);
		ThingDetailType2 screen = Robolectric.buildActivity(ThingDetailType2.class, open).setup().get();
		screen.findViewById(R.id.thingDetailType2Checkin).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(placeId, lastCheckin().getLocationDetails().getId());
		assertNull(lastCheckin().getPhotoPath());

		screen = Robolectric.buildActivity(ThingDetailType2.class, open).setup().get();
		screen.findViewById(R.id.thingDetailType2Picture).performClick();
		// No camera runs under Robolectric. The test creates the empty output file at the path the
		// screen asked for, then reports RESULT_OK.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		new FileOutputStream(photo).close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), lastCheckin().getPhotoPath());
		// Two thing check-ins now exist: the plain one and the photo one.
		assertEquals(2, helper.getAllThingCheckins(thingId).getCount());

		screen = Robolectric.buildActivity(ThingDetailType2.class, open).setup().get();
		Button count = (Button) screen.findViewById(R.id.noofcheckinsintype2);
		// Even with two check-ins for the thing, the count button is expected to read 1.
		assertEquals("1", count.getText().toString());
		count.performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		// The gallery receives the photo's folder as a Serializable File, and its grid lists the
		// one file there.
		assertEquals(photo.getParentFile(), gallery.getSerializableExtra("com.RenroVo.Helios._PHOTO_STORE_PATH"));
		AndroidCustomGalleryActivity photos = Robolectric.buildActivity(AndroidCustomGalleryActivity.class, gallery).setup().get();
		assertEquals(1, ((GridView) photos.findViewById(R.id.galleryGrid)).getAdapter().getCount());
	}

	// COD fields are checked for "Delivered"; a valid form is stored as "Package Details".
	@Test
	public void deliveryFormCODRules() throws Exception {
		ThingDetailType3 form = Robolectric.buildActivity(ThingDetailType3.class,
				new Intent(app, ThingDetailType3.class).putExtra(THING, thingId)).setup().get();
		EditText collected = (EditText) form.findViewById(R.id.addThingDetailsType3CODCollectedAmount);
		View checkin = form.findViewById(R.id.thingDetailType3checkin);
		// With the collected amount empty, the first click only shows a dialog.
		checkin.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Fill in COD Collected Amount"));
		// 499.5 differs from the stored 500, so this click fails with "must be the same" and
		// stores nothing.
		collected.setText("499.5");
		((EditText) form.findViewById(R.id.addThingDetailsType3CODNo)).setText("C7");
		((EditText) form.findViewById(R.id.addThingDetailsType3ReceivedPerson)).setText("Ravi");
		checkin.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("must be the same"));
		assertEquals(0, helper.getAllCheckins().getCount());

		// "0500" passes, so the amounts are compared as numbers. The JSON asserted below keeps the
		// text "0500" as typed.
		collected.setText("0500");
		checkin.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("Parcel", lastCheckin().getThing().getName());
		assertEquals(placeId, lastCheckin().getLocationDetails().getId());
		String json = null;
		for (RenroVoOSD osd : lastCheckin().getOSDArray()) {
			if (osd.getName().equals("Package Details")) {
				json = osd.getValue();
			}
		}
		assertTrue(json, json.contains("\"codCollectedAmount\":\"0500\"") && json.contains("\"receivedPerson\":\"Ravi\""));

		// Other statuses skip the COD checks and store "0" for what was collected.
		form = Robolectric.buildActivity(ThingDetailType3.class, new Intent(app, ThingDetailType3.class).putExtra(THING, thingId)).setup().get();
		((Spinner) form.findViewById(R.id.addThingDetailsType3Status)).setSelection(2);
		((EditText) form.findViewById(R.id.addThingDetailsType3CODCollectedAmount)).setText("90");
		form.findViewById(R.id.thingDetailType3checkin).performClick();
		// Only the first OSD is read here, so this expects "Package Details" to be the check-in's
		// first OSD.
		assertTrue(lastCheckin().getOSDArray().get(0).getValue().contains("\"codCollectedAmount\":\"0\",\"codNo\":\"0\""));
	}

	// The signature is stored as a PNG and checked in at the place.
	@Test
	public void signatureStoredAndCheckedIn() throws Exception {
		CaptureSignature screen = Robolectric.buildActivity(CaptureSignature.class,
				new Intent(app, CaptureSignature.class).putExtra("com.RenroVo.Helios._LOCATION_ID", placeId)).setup().get();
		// The signature pad is the first child of signatureArea.
		View pad = ((ViewGroup) screen.findViewById(R.id.signatureArea)).getChildAt(0);
		// One stroke: down at (10,10) at time 0, up at (60,40) at time 10.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, 40, 0));
		screen.findViewById(R.id.signatureSave).performClick();
		// The screen finishes only once saving is done, so the test keeps the looper running until
		// then.
		TestSupport.waitUntil(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		EmployeeCheckIn checkin = lastCheckin();
		assertEquals(placeId, checkin.getLocationDetails().getId());
		File stored = new File(checkin.getPhotoPath());
		// The file is named after the check-in's UUID, for example <uuid>.png.
		assertEquals(checkin.getUUID() + ".png", stored.getName());
		// ImageIO.read gives null when no reader can decode the file, so this checks that a real
		// image was written.
		assertNotNull(ImageIO.read(stored));
		// Saving also starts HeliosWakeupService.
		assertEquals(HeliosWakeupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

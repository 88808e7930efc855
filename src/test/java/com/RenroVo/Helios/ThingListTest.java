/*
 * Robolectric tests of a place's thing list and the docket forms. The first test drives
 * MuditaThingList through its menu. The scanner it starts never runs; each outcome (scanned JSON,
 * bulk mode, a cancel) is fed back with receiveResult. Preferences set just before each step
 * choose the path the list takes. The second test fills AddThingDetailsType2, checks what it
 * stored and the DocketDetail screen it opens, then returns DocketDetail's result to the form.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ThingListTest {
	static final String LOC = "com.RenroVo.Helios._LOCATION_ID";
	Application app = RuntimeEnvironment.getApplication();
	EmployeeHelper helper = new EmployeeHelper(app);
	/**
	 * Default preferences: thingListDoBulkQRCodeScanning and selectthingtype are set here to steer
	 * the list.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	// A place's dockets, scans, bulk scans, manual entry forms and the print/sign menus.
	@Test
	public void thingListScansAndManualEntry() throws Exception {
		long placeId = TestSupport.addPlace(helper, HeliosActivity.maybeMakeANewActiveDutyRoster(app, helper, false), "Shop", "E1", "1 Main St");
		// Two pieces of docket D1 and one of D2 make one row per docket.
		for (String docket : new String[] { "D1", "D1", "D2" }) {
			helper.insertOrUpdateThingOSDValue(helper.insertOrUpdateThing(UUID.randomUUID(), "Box", "", placeId), "Docket No.", docket);
		}
		// A thing entered without a docket number gets a row of its own.
		helper.insertOrUpdateThing(UUID.randomUUID(), "Crate", "", placeId);
		MuditaThingList list = Robolectric.buildActivity(MuditaThingList.class, new Intent(app, MuditaThingList.class).putExtra(LOC, placeId)).setup().get();
		ListAdapter rows = list.getListAdapter();
		HashSet<String> dockets = new HashSet<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Builds each row's view and reads its docket text; the Crate row gives an empty
			// string.
			dockets.add(((TextView) rows.getView(i, null, list.getListView()).findViewById(R.id.muditadocketno)).getText().toString());
		}
		assertEquals(3, rows.getCount());
		assertEquals(new HashSet<String>(Arrays.asList("D1", "D2", "")), dockets);

		ShadowActivity screen = shadowOf(list);
		UUID scanned = UUID.randomUUID();
		// Scanner JSON with the thing's id, its name and one organization whose osds give Docket
		// No. D9.
		String json = "{\"id\":\"" + scanned + "\",\"name\":\"Parcel\",\"organizations\":[{\"osds\":{\"Docket No.\":\"D9\"}}]}";
		Intent scan = scan(screen);
		// SCAN_RESULT is the extra the zxing scanner returns. A RESULT_OK scan stores the thing
		// and opens ThingDetailType2 for it.
		screen.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", json));
		Intent detail = screen.getNextStartedActivity();
		assertEquals(ThingDetailType2.class.getName(), detail.getComponent().getClassName());
		// The thing id comes from the detail intent, and the stored Docket No. is read back by
		// that id.
		assertEquals("D9", helper.getThingOSDValue(detail.getLongExtra("com.RenroVo.Helios._THING_ID", -1), "Docket No."));

		// Bulk scanning only reopens the scanner; nothing is stored.
		prefs.edit().putBoolean("thingListDoBulkQRCodeScanning", true).commit();
		// A new id in the same JSON, so storing it would add a sixth thing.
		screen.receiveResult(scan(screen), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", json.replace(scanned.toString(), UUID.randomUUID().toString())));
		assertEquals("com.google.zxing.client.android.SCAN", screen.getNextStartedActivity().getAction());
		// 5 is the four things made above plus D9; the bulk scan added none.
		assertEquals(5, helper.getAllLocationThings(placeId).getCount());
		// Turned off again so the cancels below take the manual-entry path, not a rescan.
		prefs.edit().putBoolean("thingListDoBulkQRCodeScanning", false).commit();

		// A cancelled scan offers manual entry with the form chosen by selectthingtype.
		String[][] forms = { { "thingtype2", AddThingDetailsType2.class.getName() }, { "thingtype3", ThingDetailType3.class.getName() },
				{ "thingtype1", AddThingDetails.class.getName() } };
		// Keeps the last form intent, the thingtype1 one, which is run below.
		Intent form = null;
		for (String[] type : forms) {
			prefs.edit().putString("selectthingtype", type[0]).commit();
			screen.receiveResult(scan(screen), Activity.RESULT_CANCELED, null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The dialog's button listener is delivered through a Handler on the main looper, so
			// idle runs it before the started form is read.
			shadowOf(Looper.getMainLooper()).idle();
			form = screen.getNextStartedActivity();
			assertEquals(type[1], form.getComponent().getClassName());
			assertEquals(placeId, form.getLongExtra(LOC, -1));
		}
		// AddThingDetails, the form chosen for thingtype1.
		AddThingDetails add = Robolectric.buildActivity(AddThingDetails.class, form).setup().get();
		((EditText) add.findViewById(R.id.addThingDetailsName)).setText("Crate");
		((EditText) add.findViewById(R.id.addThingDetailsDescription)).setText("Red");
		add.findViewById(R.id.addThingDetailsOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Cursor things = helper.getAllLocationThings(placeId);
		things.moveToLast();
		assertEquals("Crate", helper.getName(things));
		assertEquals("Red", helper.getDescription(things));
		// Back from the form, the rows are the stored dockets again: D1, D2, D9 and one without.
		screen.receiveResult(form, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// rows is the adapter captured before the scans, and the test expects that same adapter to
		// now report 4 rows.
		assertEquals(4, rows.getCount());

		screen.clickMenuItem(R.id.thingPrint);
		assertEquals(PrintList.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		screen.clickMenuItem(R.id.thingSign);
		assertEquals(placeId, screen.getNextStartedActivity().getLongExtra(LOC, -1));
	}

	/**
	 * Opening the add-thing menu starts the scanner. Its intent is returned so a result can be
	 * addressed to it.
	 */
	private Intent scan(ShadowActivity screen) {
		screen.clickMenuItem(R.id.thingsListAddThing);
		return screen.getNextStartedActivity();
	}

	// A docket entered in AddThingDetailsType2 is stored and shown read-only in DocketDetail.
	@Test
	public void docketEntryShowsDocketDetail() {
		// No place with id 7 is created. The test still expects the docket to be stored under id
		// 7.
		AddThingDetailsType2 form = Robolectric.buildActivity(AddThingDetailsType2.class, new Intent(app, AddThingDetailsType2.class).putExtra(LOC, 7L)).setup().get();
		int[] fields = { R.id.ThingDetailsDocketNoEdittext_id, R.id.ThingDetailsqtyEdittext_id, R.id.ThingDetailsWeightEdittext_id,
				R.id.ThingDetailDestinationEdittext_id, R.id.ThingDetailShipperEdittext_id, R.id.ThingDetailModeEdittext_id };
		String[] values = { "D5", "3", "2.5", "Pune", "Acme", "Air" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		((EditText) form.findViewById(R.id.ThingDetailsDateEdittext_id)).setText("01/08/26");
		form.findViewById(R.id.addThingDetailsType2Ok).performClick();
		Cursor things = helper.getAllLocationThings(7);
		assertTrue(things.moveToFirst());
		assertEquals("Air", helper.getThingOSDValue(helper.getId(things), "Mode"));
		// The typed date is stored as the Booking Date OSD.
		assertEquals("01/08/26", helper.getThingOSDValue(helper.getId(things), "Booking Date"));

		// Saving opens DocketDetail with the entered values.
		Intent shown = shadowOf(form).getNextStartedActivity();
		DocketDetail detail = Robolectric.buildActivity(DocketDetail.class, shown).setup().get();
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) detail.findViewById(fields[i]);
			assertEquals(values[i], field.getText().toString());
			// A null key listener means the field cannot be typed into.
			assertNull(field.getKeyListener());
		}
		Time now = new Time();
		now.setToNow();
		// DocketDetail shows today's date as day/month/two-digit year, not the booking date typed
		// into the form.
		assertEquals(now.format("%d/%m/%y"), ((EditText) detail.findViewById(R.id.ThingDetailsDateEdittext_id)).getText().toString());
		detail.findViewById(R.id.addThingDetailsType2Ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Returning DocketDetail's RESULT_OK makes the form set RESULT_OK and finish as well.
		shadowOf(form).receiveResult(shown, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
	}
}

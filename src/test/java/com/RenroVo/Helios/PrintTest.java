/*
 * Tests printing package labels and QR codes from PrintList and ThingDetailType2. Before each
 * test, setup grants the Bluetooth permission, bonds a device named MPT58, clears
 * PRTAndroidPrint's static record list and submits docket D1 through the AddThingDetailsType2
 * form. That submission creates the things the print screens show. Each test then splits the
 * records PRTAndroidPrint kept by record type and checks their data.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoAPIThing;
import com.RenroVo.GoodcomPrtLib.PRTAndroidPrint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test, so every test gets its own helper on a fresh
	 * application.
	 */
	EmployeeHelper helper = new EmployeeHelper(app);
	long placeId;

	// A bonded printer named MPT58, and a place with docket D1 of two packages, typed in AddThingDetailsType2.
	@Before
	public void setUp() {
		// Granted before anything reads the bonded device list.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("MPT58");
		HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(printer);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		// The record list is static, so it would keep entries from earlier tests unless it is
		// cleared here.
		PRTAndroidPrint.printed.clear();
		placeId = TestSupport.addPlace(helper, HeliosActivity.maybeMakeANewActiveDutyRoster(app, helper, false), "Shop", "E1", "1 Main St");
		AddThingDetailsType2 form = Robolectric.buildActivity(AddThingDetailsType2.class,
				new Intent(app, AddThingDetailsType2.class).putExtra("com.RenroVo.Helios._LOCATION_ID", placeId)).setup().get();
		((EditText) form.findViewById(R.id.ThingDetailsDocketNoEdittext_id)).setText("D1");
		((EditText) form.findViewById(R.id.ThingDetailsqtyEdittext_id)).setText("2");
		((EditText) form.findViewById(R.id.ThingDetailDestinationEdittext_id)).setText("Blue");
		// Submitting quantity 2 should create two things for D1. The tests see them as labels " :
		// 1 of 2" and " : 2 of 2".
		form.findViewById(R.id.addThingDetailsType2Ok).performClick();
	}

	/**
	 * Keeps the data of every record of one type, in print order. It also asserts that each such
	 * record went to MPT58.
	 */
	private ArrayList<String> printed(String type) {
		ArrayList<String> data = new ArrayList<String>();
		for (PRTAndroidPrint.PrintRecord record : PRTAndroidPrint.printed) {
			if (record.type.equals(type)) {
				assertEquals("MPT58", record.device);
				data.add(record.data);
			}
		}
		return data;
	}

	private CheckBox rowBox(PrintList list, int row) {
		// getChildAt sees only rows that are laid out, so a row off screen gives null here and the
		// cast call fails.
		return (CheckBox) list.getListView().getChildAt(row).findViewById(R.id.printinfocheckbox);
	}

	// Rows start ticked; print selected sends each ticked package's QR code and label line.
	@Test
	public void printListPrintsSelectedThings() throws Exception {
		PrintList list = Robolectric.buildActivity(PrintList.class,
				new Intent(app, PrintList.class).putExtra("com.RenroVo.Helios._LOCATION_ID", placeId)).setup().get();
		ShadowActivity screen = shadowOf(list);
		// Rows start ticked, so this click unticks the first row. Only the second package stays
		// selected, which is why a single QR and " : 2 of 2" are expected.
		rowBox(list, 0).performClick();
		// The row drawn again keeps its tick.
		list.getListAdapter().getView(0, list.getListView().getChildAt(0), list.getListView());
		screen.clickMenuItem(R.id.printselected);
		ArrayList<String> qr = printed("QR");
		assertEquals(1, qr.size());
		assertEquals("D1", RenroVoAPIThing.convertFromJSON(qr.get(0)).name);
		// Each package prints its QR code and then two STRING records: the docket name, and " : n
		// of total" ending in a newline.
		assertEquals(Arrays.asList("D1", " : 2 of 2\n"), printed("STRING"));

		screen.clickMenuItem(R.id.selectnone);
		// Lets the posted list refresh run before the checkboxes are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rowBox(list, 0).isChecked() || rowBox(list, 1).isChecked());
		PRTAndroidPrint.printed.clear();
		screen.clickMenuItem(R.id.printselected);
		assertTrue(printed("QR").isEmpty());
		screen.clickMenuItem(R.id.selectall);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rowBox(list, 0).isChecked() && rowBox(list, 1).isChecked());
		PRTAndroidPrint.printed.clear();
		screen.clickMenuItem(R.id.printselected);
		assertEquals(2, printed("QR").size());
		// As a set, the two "D1" strings collapse into one. This checks which strings were
		// printed, but not their order or how many times.
		assertEquals(new HashSet<String>(Arrays.asList("D1", " : 1 of 2\n", " : 2 of 2\n")), new HashSet<String>(printed("STRING")));

		// A tapped row opens ThingDetail with the thing's details.
		shadowOf(list.getListView()).performItemClick(0);
		ThingDetail detail = Robolectric.buildActivity(ThingDetail.class, screen.getNextStartedActivity()).setup().get();
		assertEquals("D1", ((TextView) detail.findViewById(R.id.thingDetailName)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.thingDetailOSDs)).getText().toString().contains("Docket No.: D1"));

		// A list longer than the screen prints the rows not drawn yet too.
		for (int n = 0; n < 20; n++) {
			// Twenty more things bring the place to 22.
			helper.insertOrUpdateThing(UUID.randomUUID(), "Box", "", placeId);
		}
		list = Robolectric.buildActivity(PrintList.class, new Intent(app, PrintList.class).putExtra("com.RenroVo.Helios._LOCATION_ID", placeId)).setup().get();
		PRTAndroidPrint.printed.clear();
		shadowOf(list).clickMenuItem(R.id.printselected);
		// Fewer than 22 rows are drawn, yet 22 QR codes print. So selection is read from the list
		// data, not from the row views.
		assertTrue(list.getListView().getChildCount() < 22);
		assertEquals(22, printed("QR").size());
	}

	// ThingDetailType2's print menu sends the thing's URL-encoded JSON as a QR code.
	@Test
	public void thingDetailPrintsItsQRCode() throws Exception {
		// Thing id 2 relies on the fresh database giving setup's two things the first ids.
		ThingDetailType2 screen = Robolectric.buildActivity(ThingDetailType2.class,
				new Intent(app, ThingDetailType2.class).putExtra("com.RenroVo.Helios._THING_ID", 2L)).setup().get();
		shadowOf(screen).clickMenuItem(R.id.thingDetailPrintQRCode);
		// The QR payload is URL-encoded, so it is decoded before the JSON is parsed.
		RenroVoAPIThing printed = RenroVoAPIThing.convertFromJSON(URLDecoder.decode(printed("QR").get(0), "UTF-8"));
		assertEquals("D1", printed.name);
		assertEquals("Blue", printed.description);
	}
}

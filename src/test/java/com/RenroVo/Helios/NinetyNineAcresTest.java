/*
 * Tests the 99 Acres screens and stores: the broker list and its tap-through to one broker's
 * sites, lookups in the shipped locality and society database, the stored society table, and the
 * form's text rendering. Each test opens its own helper or database on the Robolectric application
 * and closes it at the end. The static helpers below seed places and read list rows or cursor
 * columns.
 */
package com.RenroVo.Helios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.RenroVo.BlueDolphinrGV56O.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NinetyNineAcresTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Seeds a place on the roster with the three OSD values the broker and site lists read. The
	 * short code is the name's first two characters, so names shorter than two characters make
	 * substring throw.
	 */
	static long place(EmployeeHelper helper, long roster, String name, String type, String broker, String time) {
		long id = TestSupport.addPlace(helper, roster, name, name.substring(0, 2), name + " Street");
		helper.insertOrUpdatePlaceOSDValue(id, "99 Acres Place Type", type);
		helper.insertOrUpdatePlaceOSDValue(id, "99 Acres Broker ID", broker);
		helper.insertOrUpdatePlaceOSDValue(id, "Appointment Time", time);
		return id;
	}

	/**
	 * Gets a fresh row view from the adapter, passing no recycled view, so it also works for rows
	 * that are not laid out on screen.
	 */
	static String title(ListView list, int position) {
		return LocationsListTest.text(list.getAdapter().getView(position, null, list), R.id.title);
	}

	/**
	 * Drains the cursor from its current position and then closes it, so callers must not use the
	 * cursor afterwards. An empty cursor gives an empty list, and a missing column throws.
	 */
	static ArrayList<String> column(Cursor c, String name) {
		ArrayList<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return values;
	}

	@Test
	public void brokerTapListsThatBrokersSites() {
		EmployeeHelper helper = new EmployeeHelper(ctx);
		long roster = helper.insertRoster(UUID.randomUUID(), "Roster");
		// Two brokers, each with sites. BR2's times are all earlier than BR1's, which fixes the
		// order the lists are expected to show.
		place(helper, roster, "Broker One", "Broker", "BR1", "1700000000000");
		place(helper, roster, "Site A", "Site", "BR1", "1700000100000");
		place(helper, roster, "Broker Two", "Broker", "BR2", "1600000000000");
		place(helper, roster, "Site B", "Site", "BR2", "1600000100000");
		place(helper, roster, "Site C", "Site", "BR1", "1700000200000");
		Intent i = new Intent(ctx, NinetyNineAcresBrokersLocationList.class);
		i.putExtra("com.RenroVo.Helios._ROSTER_ID", roster);
		ActivityController<NinetyNineAcresBrokersLocationList> controller = Robolectric.buildActivity(NinetyNineAcresBrokersLocationList.class, i).setup();
		NinetyNineAcresBrokersLocationList brokers = controller.get();
		ListView rows = brokers.getListView();
		// Only Broker-type places are listed, in ascending appointment time: Broker Two at
		// 1600000000000 comes before Broker One at 1700000000000.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Broker Two", title(rows, 0));
		assertEquals("Broker One", title(rows, 1));
		assertEquals("Broker One Street", LocationsListTest.text(rows.getAdapter().getView(1, null, rows), R.id.address));
		// Taps position 1, which is Broker One. The view is null because the listener is expected
		// to work from the position alone.
		rows.performItemClick(null, 1, 1);

		Intent started = shadowOf(brokers).getNextStartedActivity();
		assertEquals(NinetyNineAcresSiteLocationList.class.getName(), started.getComponent().getClassName());
		// The activity is built from the very intent the broker list started, so it gets whatever
		// extras that list put in.
		NinetyNineAcresSiteLocationList sites = Robolectric.buildActivity(NinetyNineAcresSiteLocationList.class, started).setup().get();
		ListView siteRows = sites.getListView();
		// Only BR1's sites are listed, Site A at 1700000100000 before Site C at 1700000200000.
		// Site B belongs to BR2 and is left out.
		assertEquals(2, siteRows.getAdapter().getCount());
		assertEquals("Site A", title(siteRows, 0));
		assertEquals("Site C", title(siteRows, 1));

		// A refresh lists a new broker; one without an appointment time comes first.
		place(helper, roster, "Broker Three", "Broker", "BR3", "");
		brokers.handleEmailReceiveTaskComplete(1);
		// Idling the main looper runs the work the refresh callback posted, so the list read next
		// shows the requeried rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Broker Three", title(controller.get().getListView(), 0));
		helper.close();
	}

	@Test
	public void shippedLocalitiesAndSocietiesAreRead() throws Exception {
		MyDatabase db = new MyDatabase(ctx);
		// Localities for id "1" come back in the order they are stored in the shipped data.
		assertEquals(Arrays.asList("Sector 15", "DLF Phase 2"), column(db.getLocalities("1"), "localityName"));
		Cursor locality = db.getLocalityIDRow("Sector 15");
		assertTrue(locality.moveToFirst());
		assertEquals("101", db.getLocalityID(locality));
		locality.close();
		Cursor societies = db.getSocieties("101");
		assertTrue(societies.moveToFirst());
		assertEquals("Vasant Apartments", db.getSociety(societies));
		assertEquals(2, societies.getCount());
		societies.close();
		// Societies can also be looked up by name to get their id.
		Cursor building = db.getSocietiesId("Silver Oaks");
		assertTrue(building.moveToFirst());
		assertEquals("5003", db.getSocietyId(building));
		building.close();
		db.close();

		// A second open after close must still read the shipped data, not only the first open.
		db = new MyDatabase(ctx);
		assertEquals(Arrays.asList("Lokhandwala Complex"), column(db.getSocieties("201"), "societyName"));
		db.close();
	}

	@Test
	public void storedSocietiesAndFormText() {
		NinetyNineAcresHelper helper = new NinetyNineAcresHelper(ctx);
		assertTrue(helper.insertAddress("5001", "Vasant Apartments", "101", "1", "Gurgaon") > 0);
		helper.insertAddress("5003", "Silver Oaks", "102", "1", "Gurgaon");
		// Filters by both city and locality. Silver Oaks is in locality 102, so only Vasant
		// Apartments matches.
		Cursor c = helper.getSocieties("1", "101");
		assertTrue(c.moveToFirst());
		assertEquals("Vasant Apartments", helper.getSociety(c));
		assertEquals(1, c.getCount());
		c.close();
		// "01" finds nothing where "1" did, so the ids are matched as text and not as numbers.
		assertEquals(0, column(helper.getSocieties("01", "101"), "societyName").size());
		helper.close();

		NinetyNineAcresFormDetails form = new NinetyNineAcresFormDetails();
		form.queslist = new NinetyNineAcresSundryQues();
		form.queslist.newbuilderOrOldldbuilder = "New";
		form.queslist.rentalnsaleMaintenancecost = "2000";
		form.queslist.separateElecBillnwatercnnctn = new ArrayList<String>(Arrays.asList("Yes", "Meter"));
		String text = form.converttoHumanReadableFormat();
		// Each answer prints as "* question?-answer" on its own line. An unanswered question
		// prints the literal "null" and is not skipped.
		assertTrue(text.startsWith("* Is it a new builder floor or an old builder floor?-New\n* Will all Cheque payment do?-null\n"));
		// A list answer prints each item followed by a comma, and then a newline.
		assertTrue(text.contains("meter?-Yes,Meter,\n* Will I have a separate underground tank"));
		assertTrue(text.endsWith("Maintenance Cost?-2000"));
		form.queslist.separateElecBillnwatercnnctn.clear();
		// Once the list is empty it prints nothing, not even the newline, so the next question
		// follows straight after the "-".
		assertTrue(form.converttoHumanReadableFormat().contains("meter?-* Will I have a separate underground tank"));
	}
}

/*
 * Runs the mail paths end to end against an in-process GreenMail server on free SMTP and IMAP
 * ports. setUp points the app's mail settings at that server and creates the staff mailbox.
 * roster() drops office mails into that mailbox, the code under test reads them, stores places and
 * mails acknowledgements, and officeMail() collects those. Refreshes and mail tasks finish off the
 * main thread, so the tests wait with TestSupport.waitUntil.
 */
package com.RenroVo.Helios;

import static com.RenroVo.Helios.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.RenroVoAPIPlace;
import com.RenroVo.Chitrgupt.RenroVoPlace;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	GreenMail greenMail;
	GreenMailUser staff;
	Context ctx;
	SharedPreferences prefs;
	EmployeeHelper helper;

	@Before
	public void setUp() {
		// Port 0 lets each server pick a free port; the ports actually bound are read back into
		// the settings below.
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap") });
		greenMail.start();
		staff = greenMail.setUser("staff@field.test", "secret");
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The settings must be saved before any code under test builds a mail sender, because the
		// sender copies them once, at construction.
		prefs.edit().putString("emailHost", "127.0.0.1").putString("emailSmtpPort", "" + greenMail.getSmtp().getPort())
				.putString("emailImapPort", "" + greenMail.getImap().getPort()).putString("emailUser", "staff@field.test")
				.putString("emailPassword", "secret").putString("checkinEmailTo", "office@hq.test").commit();
		helper = new EmployeeHelper(ctx);
	}

	@After
	public void tearDown() {
		helper.close();
		greenMail.stop();
	}

	// A roster mail from the office in the staff INBOX.
	private void roster(String subject, String body, long sent) throws Exception {
		MimeMessage m = GreenMailUtil.createTextEmail("staff@field.test", "office@hq.test", subject, body, greenMail.getSmtp().getServerSetup());
		// The sent date orders roster mails; rosterMailRules depends on the newest one winning
		// when no employer id is given.
		m.setSentDate(new Date(sent));
		// deliver puts the message straight into the staff INBOX without going through SMTP.
		staff.deliver(m);
	}

	private MimeMessage[] officeMail() {
		// Only messages with the office recipient count, which means the app's acknowledgement and
		// check-in mails.
		return greenMail.getReceivedMessagesForDomain("office@hq.test");
	}

	private LocationsList refresh(long rosterId, long employeeId, int rows, int acks) throws Exception {
		Intent i = new Intent(ctx, LocationsList.class).putExtra("com.RenroVo.Helios._ROSTER_ID", rosterId)
				.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", employeeId);
		LocationsList list = Robolectric.buildActivity(LocationsList.class, i).setup().get();
		// The refresh menu starts background work; waitUntil polls until both the row count and
		// the number of acknowledgements reach the expected values.
		shadowOf(list).clickMenuItem(R.id.locationListRefreshLocations);
		waitUntil(() -> list.getListAdapter().getCount() == rows && officeMail().length == acks);
		return list;
	}

	@Test
	public void refreshMenuStoresXmlAndJsonRostersAndAcknowledgesThem() throws Exception {
		long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(ctx, helper, false);
		// An XML roster: names and addresses are URL-decoded (Shop%201 becomes Shop 1, MG+Road
		// becomes MG Road), and the second place has no address or coordinates.
		roster("Roster", "<?xml version=\"1.0\"?><helios><employee name=\"Asha\" id=\"E7\" mobile=\"981\"/>"
				+ "<location name=\"Shop%201\" id=\"P1\" address=\"MG+Road\" latitude=\"12.9\" longitude=\"77.6\"/>"
				+ "<location name=\"Shop 2\" id=\"P2\"/></helios>", 1000);
		// Employee id -1 is passed; the E7 in the acknowledgement subject comes from the employee
		// element in the mail.
		LocationsList list = refresh(rosterId, -1, 2, 1);
		TextView title = list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.title);
		// Under the default row format the title is the location id.
		assertEquals("P1", title.getText().toString());
		assertEquals("MG Road", helper.getDutyLocation(list.getListAdapter().getItemId(0)).getDutyLocationAddress());
		assertEquals("Roster Received Status Update from employee id: E7", officeMail()[0].getSubject());
		assertTrue(GreenMailUtil.getBody(officeMail()[0]).contains("<location name=\"Shop 1\" id=\"P1\" employeeid=\"E7\" status=\"Assigned\" />"));

		// A JSON roster for the stored employee; P1 is in the roster already, P4 comes without an id.
		String uuid = UUID.randomUUID().toString();
		// A JSON roster: P3 brings its own UUID, a latitude and two OSDs, P1 matches a stored
		// place, and P4 comes without an id, so the roster ends with four rows, P1 to P4.
		roster("Roster for E7", "[{\"id\":\"" + uuid + "\",\"name\":\"Flat 9\",\"employerId\":\"P3\",\"latitude\":12.5,"
				+ "\"osds\":{\"Classification\":\"Gold\",\"99 Acres Broker ID\":\"B1\"}},{\"name\":\"Shop 1\",\"employerId\":\"P1\"},"
				+ "{\"name\":\"Flat 10\",\"employerId\":\"P4\"}]", 2000);
		// This time the stored employee's id is passed.
		ListAdapter rows = refresh(rosterId, helper.getLatestEmployeeId(), 4, 2).getListAdapter();
		EmployeeDutyLocation p3 = helper.getDutyLocation(rows.getItemId(0));
		assertEquals(uuid, p3.getUUID().toString());
		assertEquals(12.5, p3.getDutyLocation().getLatitude(), 0);
		assertEquals("Gold", helper.getPlaceOSDValue(p3.getId(), "Classification"));
		assertEquals("B1", helper.getPlaceOSDValue(p3.getId(), "99 Acres Broker ID"));
		assertEquals("Roster Received Status Update from employee id: E7", officeMail()[1].getSubject());
		// The places are acknowledged as stored, each with its UUID.
		ChitrguptJavaUtilities.init();
		// The acknowledgement's first part is a JSON array of places, parsed back with the shared
		// mapper that init() sets up.
		RenroVoAPIPlace[] acked = ChitrguptJavaUtilities.mapper.readValue(
				(String) ((Multipart) officeMail()[1].getContent()).getBodyPart(0).getContent(), RenroVoAPIPlace[].class);
		// P3 keeps its supplied UUID; the places without one are acknowledged with the UUID held
		// in the database, checked by looking each up by employer id.
		assertEquals(uuid, acked[0].id);
		assertEquals("P3", acked[0].employerId);
		for (int i = 1; i < 3; i++) {
			assertEquals(helper.getDutyLocation(helper.getRosterLocationId(rosterId, acked[i].employerId)).getUUID().toString(), acked[i].id);
		}
	}

	static CheckBox box(ListView list, int position) {
		// Builds a fresh row, so the checkbox state comes from the adapter's data and not from a
		// recycled view.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.vegainfocheckbox);
	}

	// The Vega list as the home screen opens it, and the process list its Processes menu sends.
	@SuppressWarnings("unchecked")
	private ArrayList<VerificationProcess> processesSent(Intent list, ShadowActivity.IntentForResult[] started) {
		// Checks that this list has the Processes menu (LocationsList does not), clicks it, and
		// leaves the started intent in started[0] so the caller can build the selection screen
		// from it.
		VegaLocationsList vega = Robolectric.buildActivity(VegaLocationsList.class, list).setup().get();
		assertNotNull(shadowOf(vega).getOptionsMenu().findItem(R.id.locationListSelectProcess));
		shadowOf(vega).clickMenuItem(R.id.locationListSelectProcess);
		started[0] = shadowOf(vega).getNextStartedActivityForResult();
		assertEquals(VegaProcessSelectionActivity.class.getName(), started[0].intent.getComponent().getClassName());
		// The processes travel as a Serializable ArrayList extra, hence the unchecked cast.
		return (ArrayList<VerificationProcess>) started[0].intent.getSerializableExtra(VegaLocationsList.ID_PROCESS_ARRAY_EXTRA);
	}

	// The roster brings the employee's processes; the ticked ones are stored and read back.
	@Test
	public void vegaProcessesFromTheRosterAreTickedStoredAndReadBack() throws Exception {
		long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(ctx, helper, false);
		// Two processes, only the first visible; the JSON is URL-encoded so it fits inside an XML
		// attribute.
		String processes = "{\"list\":[{\"name\":\"Residence\",\"isVisible\":true},{\"name\":\"Office\",\"isVisible\":false}]}";
		roster("Roster", "<helios><employee name=\"Asha\" id=\"E7\" processList=\"" + URLEncoder.encode(processes, "UTF-8") + "\"/>"
				+ "<location name=\"Shop\" id=\"P1\" verificationType=\"RV\" productName=\"Card\"/></helios>", 1000);
		// Passing -1L means no employee is known yet.
		Intent i = new Intent(ctx, VegaLocationsList.class).putExtra("com.RenroVo.Helios._ROSTER_ID", rosterId)
				.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", -1L);
		VegaLocationsList list = Robolectric.buildActivity(VegaLocationsList.class, i).setup().get();
		shadowOf(list).clickMenuItem(R.id.locationListRefreshLocations);
		waitUntil(() -> list.getListAdapter().getCount() == 1 && officeMail().length == 1);
		// A row made before the docket setting is turned on is drawn again without it.
		View row = list.getListAdapter().getView(0, null, list.getListView());
		prefs.edit().putBoolean("showDocketNumber", true).commit();
		list.getListAdapter().getView(0, row, list.getListView());
		// Opened before any roster, the list offers no processes yet.
		shadowOf(list).clickMenuItem(R.id.locationListSelectProcess);
		// With employee -1 the selection screen receives no processes and shows zero rows.
		assertEquals(0, Robolectric.buildActivity(VegaProcessSelectionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get().getListAdapter().getCount());

		// The employee stored from the roster is passed now, so the menu sends that employee's two
		// processes.
		i.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", HeliosWakeupService.getActiveEmployeeid(helper));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertEquals(2, processesSent(i, started).size());
		VegaProcessSelectionActivity screen = Robolectric.buildActivity(VegaProcessSelectionActivity.class, started[0].intent).setup().get();
		ListView rows = screen.getListView();
		// Rows open as stored; a tick changed after select all stays as the row is drawn again.
		assertTrue(box(rows, 0).isChecked() && !box(rows, 1).isChecked());
		shadowOf(screen).clickMenuItem(R.id.productselectnone);
		assertFalse(box(rows, 0).isChecked() || box(rows, 1).isChecked());
		shadowOf(screen).clickMenuItem(R.id.productselectall);
		assertTrue(box(rows, 0).isChecked() && box(rows, 1).isChecked());
		box(rows, 0).performClick();
		assertFalse(box(rows, 0).isChecked());
		// Submit returns RESULT_OK with the ticks in the result intent; the new list built next
		// receives that result and stores the ticks.
		shadowOf(screen).clickMenuItem(R.id.productsubmit);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(Robolectric.buildActivity(VegaLocationsList.class, i).setup().get())
				.receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

		// Read back through a new list, Residence is now hidden and Office visible, the reverse of
		// the roster's values.
		ArrayList<VerificationProcess> readBack = processesSent(i, started);
		assertEquals("Residence", readBack.get(0).name);
		assertFalse(readBack.get(0).isVisible);
		assertTrue(readBack.get(1).isVisible);
	}

	@Test
	public void checkinMailReachesMailServerAndHomeScreen() throws Exception {
		helper.setActiveOrganization(UUID.randomUUID(), "Org");
		HeliosActivity home = Robolectric.buildActivity(HeliosActivity.class).setup().get();
		EmployeeDetails person = new EmployeeDetails();
		person.setEmployerID("E7");
		long employeeId = helper.insertOrUpdateEmployee(person);
		long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(ctx, helper, false);
		EmployeeDutyLocation place = helper.getDutyLocation(TestSupport.addPlace(helper, rosterId, "Shop 1", "P1", "MG Road"));
		File photo = File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		// A three-byte file is enough to check that the attachment travels with its file name.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// createCheckin returns the id that the email task takes.
		long checkinId = HeliosActivity.createCheckin(null, ctx, helper, place, rosterId, employeeId, place.getDutyLocation(), null,
				"Completed", photo.getPath(), -1);

		// The task mails the check-in, and its success toast names the place, which waitUntil
		// watches for.
		new EmployeeEmailTask(ctx, home).execute(checkinId);
		waitUntil(() -> "Check-in mailed for Shop 1".equals(ShadowToast.getTextOfLatestToast()));
		MimeMessage mail = officeMail()[0];
		assertEquals("Checkin Status Update from employee id: E7", mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		// The XML reports the place as still Assigned with one check-in, even though the check-in
		// itself was marked Completed.
		assertTrue(((String) parts.getBodyPart(0).getContent())
				.contains("<location name=\"Shop 1\" id=\"P1\" employeeid=\"E7\" status=\"Assigned\" checkins=\"1\"/>"));
		// Part 1 is the photo, named after the temp file.
		assertEquals(photo.getName(), parts.getBodyPart(1).getFileName());

		// An unknown check-in id ends in the failure toast rather than an exception.
		new EmployeeEmailTask(ctx, home).execute(999L);
		waitUntil(() -> "Check-in mail not sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void statusUpdateBodiesAreXmlForPlacesAndJsonForRmcPlaces() throws Exception {
		EmployeeDetails person = new EmployeeDetails();
		person.setEmployerID("E7");
		// Roster id 1 is used directly; the name "A & B" checks XML escaping.
		EmployeeDutyLocation a = helper.getDutyLocation(TestSupport.addPlace(helper, 1, "A & B", "P1", "X"));
		long bId = TestSupport.addPlace(helper, 1, "B", "P2", "Y");
		helper.insertOrUpdatePlaceOSDValue(bId, "Classification", "Gold");
		EmployeeDutyLocation b = helper.getDutyLocation(bId);
		// Status and count are set only on the in-memory object, and the body shows them, so the
		// email reads the objects passed in, not the database.
		b.setStatus("Completed");
		b.setTotalCheckinCount(2);
		ArrayList<EmployeeDutyLocation> locations = new ArrayList<EmployeeDutyLocation>(Arrays.asList(a, b));
		ArrayList<RenroVoPlace> places = new ArrayList<RenroVoPlace>(
				Arrays.asList(EmployeeRosterUpdate.convertDutyLocationToRMCPlace(b, UUID.randomUUID(), "Completed", new Time())));

		StatusUpdateEmail xml = new StatusUpdateEmail(person, locations, places, "Checkin");
		assertEquals("Checkin Status Update from employee id: E7", xml.getSubject());
		// In the expected body, "&" becomes "&amp;" and the place with no count set has no
		// checkins attribute.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<helios><location name=\"A &amp; B\" id=\"P1\" employeeid=\"E7\" status=\"Assigned\" />\n"
				+ "<location name=\"B\" id=\"P2\" employeeid=\"E7\" status=\"Completed\" checkins=\"2\"/>\n</helios>", xml.getBody());

		ChitrguptJavaUtilities.init();
		// With the location list null, the body is a JSON array of the RMC places instead of XML.
		RenroVoAPIPlace[] json = ChitrguptJavaUtilities.mapper.readValue(new StatusUpdateEmail(person, null, places, "Checkin").getBody(),
				RenroVoAPIPlace[].class);
		assertEquals(1, json.length);
		assertEquals(b.getUUID().toString(), json[0].id);
		// Name, employer id, address, mobile, status and the OSD all come from the converted place
		// b.
		assertEquals("B P2 Y 98100P2 Completed Gold", json[0].name + " " + json[0].employerId + " " + json[0].address + " "
				+ json[0].mobile + " " + json[0].status + " " + json[0].osds.get("Classification"));
	}

	@Test
	public void rosterMailRules() throws Exception {
		roster("Hello", "<helios/>", 1000);
		// A "Hello" mail with an empty helios element gives 0 stored places.
		assertEquals(0, EmployeeRosterUpdate.process(helper, ctx, -1, null, prefs, "dev", null));

		// 101 places, one bare plus L1 to L100; the count below is 100, and the bare place is
		// among those stored, as the first row read shows.
		StringBuilder xml = new StringBuilder("<helios><location name=\"Bare\"/>");
		for (int i = 1; i <= 100; i++) {
			xml.append("<location name=\"L" + i + "\" id=\"" + i + "\"/>");
		}
		roster("Roster E7", xml + "</helios>", 2000);
		roster("Roster E8", "[{\"name\":\"Other\",\"employerId\":\"O1\"}]", 3000);
		// Only E7's roster, cut at 100 places; a place without attributes reads as "" and 0.0.
		assertEquals(100, EmployeeRosterUpdate.process(helper, ctx, -1, "E7", prefs, "dev", null));
		Cursor c = helper.getAllDutyRosterLocations(helper.getLatestRosterId(), null, true, false);
		c.moveToFirst();
		EmployeeDutyLocation bare = helper.getDutyLocation(helper.getId(c));
		c.close();
		assertEquals("Bare||", bare.getDutyLocationName() + "|" + bare.getDutyLocationAddress() + "|" + bare.getMobile());
		assertEquals(0.0, bare.getDutyLocation().getLatitude() + bare.getDutyLocation().getLongitude(), 0);
		// Without an employer id, the newest roster mail; one that cannot be parsed stores nothing.
		assertEquals(1, EmployeeRosterUpdate.process(helper, ctx, -1, null, prefs, "dev", null));
		roster("Roster", "no places here", 4000);
		// The newer mail that cannot be parsed is now the newest and gives 0.
		assertEquals(0, EmployeeRosterUpdate.process(helper, ctx, -1, null, prefs, "dev", null));
	}
}

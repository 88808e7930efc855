/*
 * Fetches roster mail over IMAP, parses it and records its places. process connects with the mail
 * account in the settings, picks the newest matching INBOX message and closes the store before any
 * parsing. It parses the body as XML when it starts with "<" and as a JSON place array otherwise.
 * Parsed places are matched against the active roster by employer id, and only new ones are
 * inserted. The stored rows then feed a "Roster Received" reply to the sender, in the same form
 * the roster came in. The two static converters map between duty locations and the JSON form's
 * place objects.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.text.format.Time;
import android.util.Log;

import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoAPIPlace;
import com.RenroVo.Chitrgupt.RenroVoLocation;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoPlace;
import com.RenroVo.Chitrgupt.RenroVoService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads the newest roster mail from the mailbox in the settings and stores its employee and places
 * in the active duty roster. A roster mail is an INBOX message whose subject contains "Roster"
 * (and the employee's employer id, when one is known). Its text body is either the XML that
 * MyXMLHandler reads or a JSON array of places, the two forms StatusUpdateEmail writes.
 */
public class EmployeeRosterUpdate {

	/**
	 * Stores the newest roster mail's places that the active roster does not hold yet, by employer
	 * id, acknowledges the roster to its sender with a "Roster Received" status update, and returns
	 * how many places were stored: 0 when there is no roster mail or it cannot be read or parsed.
	 */
	public static long process(EmployeeHelper helper, Context ctxt, long employeeid, String employerId,
			SharedPreferences prefs, String deviceId, String phoneNumber) {
		// Counts only newly inserted places. It is returned even when a later step throws, so a
		// failed acknowledgement still reports the places already stored.
		long storedLocations = 0;
		try {
			// The session needs no properties because host, port and credentials are passed to
			// connect below.
			Session session = Session.getInstance(new Properties());
			Store store = session.getStore("imap");
			// The port setting is a string. A non-numeric value throws, and the outer catch turns
			// that into a 0 result.
			store.connect(prefs.getString("emailHost", "localhost"), Integer.parseInt(prefs.getString("emailImapPort", "143")),
					prefs.getString("emailUser", ""), prefs.getString("emailPassword", ""));
			// Declared outside the inner try so they outlive the store's close. body stays null
			// when no message matches.
			String body = null;
			String sender = null;
			try {
				Folder inbox = store.getFolder("INBOX");
				inbox.open(Folder.READ_ONLY);
				Message roster = null;
				for (Message message : inbox.getMessages()) {
					String subject = message.getSubject();
					// The match is case-sensitive. With employerId "E17", "Roster E17" is kept and
					// "Roster E18" is skipped. With a null employerId, any subject containing
					// "Roster" qualifies.
					if (subject == null || !subject.contains("Roster") || (employerId != null && !subject.contains(employerId))) {
						continue;
					}
					// The newest by sent date; of two sent at the same time, the later delivered.
					if (roster == null || !message.getSentDate().before(roster.getSentDate())) {
						roster = message;
					}
				}
				if (roster != null) {
					// Read while the folder is still open, because the message content comes from
					// the server.
					body = getText(roster).trim();
					sender = ((InternetAddress) roster.getFrom()[0]).getAddress();
				}
				// false means nothing is expunged on close.
				inbox.close(false);
			} finally {
				// Closes the connection even when the scan throws.
				store.close();
			}
			if (body == null) {
				Log.i("EmployeeRosterUpdate", "No roster mail for employer id " + employerId);
				return 0;
			}

			EmployeeDetails person = null;
			ArrayList<EmployeeDutyLocation> locations = new ArrayList<EmployeeDutyLocation>();
			// The format is chosen by the first character after trimming: "<..." is treated as
			// XML, anything else, such as "[{...}]", as JSON.
			boolean xmlRoster = body.startsWith("<");
			if (xmlRoster) {
				MyXMLHandler handler = new MyXMLHandler();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// MyXMLHandler matches the elements' local names.
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(new InputSource(new StringReader(body)), handler);
				// Reached only when parse returned without throwing.
				handler.setParseSuccess();
				person = handler.getEmployeeDetails();
				for (int i = 0; i < handler.getLocationCount(); i++) {
					locations.add(handler.getEmployeeDutyLocation(i));
				}
			} else {
				ChitrguptJavaUtilities.init();
				// A JSON roster carries no employee, so person stays null and the employeeid
				// passed in is kept.
				RenroVoAPIPlace[] places = ChitrguptJavaUtilities.mapper.readValue(body, RenroVoAPIPlace[].class);
				for (RenroVoAPIPlace place : places) {
					locations.add(convertRMCPlaceToDutyLocation(place));
				}
			}

			if (person != null) {
				// Only an XML roster reaches this block. The returned row id replaces the
				// employeeid passed in, and the process list is stored only when it is non-empty.
				employeeid = helper.insertOrUpdateEmployee(person);
				if (person.getProcessList().length() > 0) {
					helper.insertOrUpdatePersonOSDValue(employeeid, "Process List", person.getProcessList());
				}
			}
			// Re-read from the store so both forms acknowledge with the stored employee row.
			person = helper.getEmployeeDetails(employeeid);

			// The roster's places as stored: a place already on the roster stays as it is.
			long rosterId = HeliosActivity.maybeMakeANewActiveDutyRoster(ctxt, helper, false);
			ArrayList<EmployeeDutyLocation> storedPlaces = new ArrayList<EmployeeDutyLocation>();
			for (EmployeeDutyLocation location : locations) {
				// Places are matched by employer id only. If the roster holds P1 and the mail
				// lists P1 and P2, only P2 is inserted, storedLocations becomes 1, and
				// storedPlaces gets both rows. A repeated employer id within one mail finds the
				// row just inserted and is not inserted twice.
				long locationId = helper.getRosterLocationId(rosterId, location.getEmployerId());
				if (locationId == -1) {
					locationId = helper.insertLocation(rosterId, location);
					storedLocations++;
				}
				// Adds the stored row rather than the parsed object, so the reply carries the
				// row's id and status.
				storedPlaces.add(helper.getDutyLocation(locationId));
			}
			Log.i("EmployeeRosterUpdate", "Stored " + storedLocations + " of " + locations.size() + " places in roster " + rosterId);

			ArrayList<RenroVoPlace> rmcPlaces = null;
			// The reply mirrors the roster's form: duty locations for XML, place objects for JSON.
			if (!xmlRoster) {
				Cursor organization = helper.getActiveOrganization();
				// With no active organization the organization id is null.
				UUID organizationId = organization.moveToFirst() ? helper.getUUID(organization) : null;
				organization.close();
				Time now = new Time();
				now.setToNow();
				rmcPlaces = new ArrayList<RenroVoPlace>();
				for (EmployeeDutyLocation location : storedPlaces) {
					rmcPlaces.add(convertDutyLocationToRMCPlace(location, organizationId, location.getStatus(), now));
				}
			}
			// Exactly one of the two lists is non-null.
			StatusUpdateEmail acknowledgement = new StatusUpdateEmail(person, xmlRoster ? storedPlaces : null, rmcPlaces, "Roster Received");
			// Sent to the roster's own sender, with no attachment.
			new JonSimonGMailSender(prefs).sendMail(acknowledgement.getSubject(), acknowledgement.getBody(), sender, null);
		} catch (Exception e) {
			// Any failure in mail, parsing or storage is logged here, not rethrown.
			Log.e("EmployeeRosterUpdate", "Roster update failed: " + e.getMessage(), e);
		}
		return storedLocations;
	}

	/**
	 * The place as HeliosCheckin sends it to the server, with the given status.
	 */
	public static RenroVoPlace convertDutyLocationToRMCPlace(EmployeeDutyLocation location, UUID orgId, String status, Time time) {
		Location position = location.getDutyLocation();
		// Altitude and accuracy come from the location's Location object, which must be set.
		RenroVoPlace place = new RenroVoPlace(location.getUUID(), location.getDutyLocationName(), location.getDutyLocationAddress(),
				new RenroVoLocation(position.getLatitude(), position.getLongitude(), position.getAltitude(), position.getAccuracy()),
				status);
		// These values are set after construction because the constructor takes only id, name,
		// address, position and status.
		place.setEmployerId(location.getEmployerId());
		place.setMobile(location.getMobile());
		place.setOSDArray(location.getPlaceOSDArray());
		return place;
	}

	/**
	 * A place of a JSON roster; its osds become place OSDs.
	 */
	private static EmployeeDutyLocation convertRMCPlaceToDutyLocation(RenroVoAPIPlace place) {
		EmployeeDutyLocation location = new EmployeeDutyLocation();
		// A missing id leaves the UUID unset. An id not in UUID form throws, which fails the whole
		// roster through process's catch.
		if (place.id != null) {
			location.setUUID(UUID.fromString(place.id));
		}
		location.setDutyLocationName(place.name);
		location.setEmployerId(place.employerId);
		location.setDutyLocationAddress(place.address);
		location.setMobile(place.mobile);
		// Missing coordinates stay at Location's default of 0.
		Location position = new Location("Helios");
		if (place.latitude != null) {
			position.setLatitude(place.latitude);
		}
		if (place.longitude != null) {
			position.setLongitude(place.longitude);
		}
		location.setDutyLocation(position);

		// Every OSD shares one object set (RMCPLACE) and one service list holding a fixed service
		// id.
		HashSet<ChitrguptUtilities.RMCOBJECT> rmcObjectsHashSet = new HashSet<ChitrguptUtilities.RMCOBJECT>();
		rmcObjectsHashSet.add(ChitrguptUtilities.RMCOBJECT.RMCPLACE);
		ArrayList<RenroVoService> serviceArray = new ArrayList<RenroVoService>();
		serviceArray.add(new RenroVoService(UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"), null, null));
		ArrayList<RenroVoOSD> osdArray = new ArrayList<RenroVoOSD>();
		// Null osds gives an empty OSD list, never null.
		if (place.osds != null) {
			for (Map.Entry<String, String> osd : place.osds.entrySet()) {
				osdArray.add(new RenroVoOSD(osd.getKey(), osd.getValue(), rmcObjectsHashSet, serviceArray));
			}
		}
		location.setPlaceOSDArray(osdArray);
		return location;
	}

	/**
	 * The first text part of the message, or null when it has none.
	 */
	private static String getText(Part part) throws Exception {
		// Content of a text part is a String.
		if (part.isMimeType("text/*")) {
			return (String) part.getContent();
		}
		// Depth-first, in part order. For a multipart holding text/plain then text/html, the plain
		// part is returned. Any type other than text or multipart yields null.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				String text = getText(multipart.getBodyPart(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}

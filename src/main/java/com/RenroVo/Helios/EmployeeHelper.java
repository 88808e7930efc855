/*
 * Opens one SQLite database and gives the rest of the app typed reads and writes over it. Rosters
 * own places, places own things, and a check-in refers to a roster, employee, place and optional
 * thing by row id. The place and roster rows also keep running totals of stored and posted
 * check-ins, which insertCheckin and markCheckinPostedAndRemove update. OSDs are stored as name
 * ids in a shared osdnames table plus values keyed by kind and object id, so one name serves
 * persons, places, things and check-ins. Methods that return a Cursor leave closing it to the
 * caller; every other method closes its own cursors.
 */
package com.RenroVo.Helios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.format.Time;

import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * The app's own store: employees, organizations, duty rosters, duty locations (places), things,
 * check-ins, and name/value OSDs for persons, places, things and check-ins. Every table keys its
 * rows by _id, so cursors can feed a CursorAdapter.
 */
public class EmployeeHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "HeliosEmployeeTracker.db";
	private static final int SCHEMA_VERSION = 1;

	/**
	 * Values of the osdvalues.kind column; they keep apart the OSDs of different objects that
	 * happen to share the same row id number.
	 */
	static final String OSD_PERSON = "person";
	static final String OSD_PLACE = "place";
	static final String OSD_THING = "thing";
	static final String OSD_CHECKIN = "checkin";

	public EmployeeHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE employees (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, employerid TEXT, mobile TEXT);");
		db.execSQL("CREATE TABLE organizations (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, active INTEGER);");
		db.execSQL("CREATE TABLE rosters (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, postedcheckins INTEGER DEFAULT 0, totalcheckins INTEGER DEFAULT 0);");
		// locations.marked orders status changes: updateLocationStatus sets it one past the
		// table's maximum and getLocationByStatus reads the highest.
		db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, rosterid INTEGER, name TEXT, employerid TEXT, address TEXT, mobile TEXT, "
				+ "latitude REAL, longitude REAL, starttime INTEGER, endtime INTEGER, status TEXT, postedcheckins INTEGER DEFAULT 0, totalcheckins INTEGER DEFAULT 0, "
				+ "marked INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE things (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, locationid INTEGER, name TEXT, description TEXT, totalcheckins INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE checkins (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, rosterid INTEGER, employeeid INTEGER, locationid INTEGER, thingid INTEGER, "
				+ "latitude REAL, longitude REAL, altitude REAL, accuracy REAL, time INTEGER, status TEXT, photopath TEXT, sendattempts INTEGER DEFAULT 0);");
		// UNIQUE on name keeps one id per OSD name across all kinds.
		db.execSQL("CREATE TABLE osdnames (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE);");
		// osdvalues has no constraint on kind, objectid and nameid; insertOrUpdateOSDValue keeps
		// them to one row each by deleting before inserting.
		db.execSQL("CREATE TABLE osdvalues (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, objectid INTEGER, nameid INTEGER, value TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Binds every argument as its String.valueOf text, so a long id binds as "42" and a UUID as
	 * its canonical form, which matches the uuid TEXT columns.
	 */
	private Cursor query(String sql, Object... args) {
		String[] strArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strArgs[i] = String.valueOf(args[i]);
		}
		return getReadableDatabase().rawQuery(sql, strArgs);
	}

	// Column readers; each reads the cursor's current row.
	public long getId(Cursor c) {
		return c.getLong(c.getColumnIndexOrThrow("_id"));
	}

	public UUID getUUID(Cursor c) {
		String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
		// A NULL uuid column gives null rather than an exception.
		return uuid == null ? null : UUID.fromString(uuid);
	}

	public String getName(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("name"));
	}

	public String getDescription(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("description"));
	}

	public String getAddress(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("address"));
	}

	public String getEmployerID(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("employerid"));
	}

	public String getLocationEmployerId(Cursor c) {
		return getEmployerID(c);
	}

	/**
	 * Reads the mobile column of any row, so getEmployeeDetails also uses it for employees.
	 */
	public String getLocationMobile(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("mobile"));
	}

	public String getLocationStatus(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("status"));
	}

	public long getLocationTotalCheckinCount(Cursor c) {
		return c.getLong(c.getColumnIndexOrThrow("totalcheckins"));
	}

	/**
	 * Any row with a totalcheckins column works: places, rosters and things.
	 */
	public long getTotalCheckinCount(Cursor c) {
		return getLocationTotalCheckinCount(c);
	}

	// Employees
	public Cursor getEmployee(long id) {
		return query("SELECT * FROM employees WHERE _id=?", id);
	}

	/**
	 * Stores the employee, or updates the one with the same employer id; returns its row id.
	 */
	public long insertOrUpdateEmployee(EmployeeDetails employee) {
		ContentValues cv = new ContentValues();
		cv.put("name", employee.getEmployeeName());
		cv.put("employerid", employee.getEmployerID());
		cv.put("mobile", employee.getEmployeeMobile());
		// The employer id is the match key, so an employee keeps its row id and UUID across
		// updates; a UUID is made only on insert.
		Cursor c = query("SELECT * FROM employees WHERE employerid=?", employee.getEmployerID());
		long id;
		if (c.moveToFirst()) {
			id = getId(c);
			getWritableDatabase().update("employees", cv, "_id=?", new String[] { Long.toString(id) });
		} else {
			cv.put("uuid", UUID.randomUUID().toString());
			id = getWritableDatabase().insert("employees", null, cv);
		}
		c.close();
		return id;
	}

	/**
	 * The most recently stored employee, or -1 when there is none.
	 */
	public long getLatestEmployeeId() {
		// AUTOINCREMENT never reuses ids, so the highest _id is the row inserted last.
		Cursor c = query("SELECT _id FROM employees ORDER BY _id DESC LIMIT 1");
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	public EmployeeDetails getEmployeeDetails(long id) {
		EmployeeDetails employee = new EmployeeDetails();
		// When no row matches, the returned object has every field null rather than being null
		// itself.
		Cursor c = getEmployee(id);
		if (c.moveToFirst()) {
			employee.setEmployeeUUID(getUUID(c));
			employee.setEmployeeName(getName(c));
			employee.setEmployerID(getEmployerID(c));
			employee.setEmployeeMobile(getLocationMobile(c));
		}
		c.close();
		return employee;
	}

	// Organizations
	public Cursor getActiveOrganization() {
		return query("SELECT * FROM organizations WHERE active=1");
	}

	/**
	 * Makes the organization the only active one.
	 */
	public void setActiveOrganization(UUID uuid, String name) {
		SQLiteDatabase db = getWritableDatabase();
		// Clearing every flag first, then deleting and reinserting the same UUID, leaves exactly
		// one active row; the organization gets a new row id each time.
		db.execSQL("UPDATE organizations SET active=0");
		db.delete("organizations", "uuid=?", new String[] { uuid.toString() });
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid.toString());
		cv.put("name", name);
		cv.put("active", 1);
		db.insert("organizations", null, cv);
	}

	// Duty rosters
	public Cursor getRoster(long id) {
		return query("SELECT * FROM rosters WHERE _id=?", id);
	}

	public long getLatestRosterId() {
		Cursor c = query("SELECT _id FROM rosters ORDER BY _id DESC LIMIT 1");
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	public long insertRoster(UUID uuid, String name) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid.toString());
		cv.put("name", name);
		return getWritableDatabase().insert("rosters", null, cv);
	}

	// Duty locations (places)
	public Cursor getLocation(long id) {
		return query("SELECT * FROM locations WHERE _id=?", id);
	}

	/**
	 * The roster's places other than the device's own "Transient" positions, ordered by start
	 * time. Completed places are left out unless showCompleted; nearbyOnly keeps the places within
	 * about 5 km of the device's latest position.
	 */
	public Cursor getAllDutyRosterLocations(long rosterId, Time now, boolean showCompleted, boolean nearbyOnly) {
		String sql = "SELECT * FROM locations WHERE rosterid=? AND status<>'Transient'";
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(rosterId);
		if (!showCompleted) {
			sql += " AND status<>'Completed'";
		}
		if (nearbyOnly) {
			EmployeeDutyLocation here = getLatestTransientLocation();
			if (here != null) {
				// Placeholders follow the order of args: rosterId first, then the four bounds.
				// With the device at latitude 12.97 the latitude range is 12.92 to 13.02. Without
				// any Transient place, nearbyOnly has no effect.
				sql += " AND latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?";
				args.add(here.getDutyLocation().getLatitude() - 0.05);
				args.add(here.getDutyLocation().getLatitude() + 0.05);
				args.add(here.getDutyLocation().getLongitude() - 0.05);
				args.add(here.getDutyLocation().getLongitude() + 0.05);
			}
		}
		// Places with no start time have a NULL starttime, which SQLite sorts first; _id breaks
		// ties.
		return query(sql + " ORDER BY starttime, _id", args.toArray());
	}

	/**
	 * As getAllDutyRosterLocations, keeping only the places whose OSD osdName has the given value.
	 */
	public Cursor getAllDutyRosterLocationsFilterByPlaceOSD(long rosterId, Time now, boolean showCompleted, String osdName, String value) {
		// One joined row per matching OSD value; since a place keeps one value per name, each
		// place appears at most once.
		String sql = "SELECT locations.* FROM locations JOIN osdvalues ON osdvalues.objectid=locations._id AND osdvalues.kind=? "
				+ "JOIN osdnames ON osdnames._id=osdvalues.nameid WHERE rosterid=? AND status<>'Transient' AND osdnames.name=? AND osdvalues.value=?";
		if (!showCompleted) {
			sql += " AND status<>'Completed'";
		}
		// Arguments follow the placeholders: kind, roster, OSD name, value.
		return query(sql + " ORDER BY starttime, locations._id", OSD_PLACE, rosterId, osdName, value);
	}

	/**
	 * Stores the place under the roster with its place OSDs and returns its row id.
	 */
	public long insertLocation(long rosterId, EmployeeDutyLocation location) {
		ContentValues cv = new ContentValues();
		// A place without a UUID gets a random one, so every stored place has one.
		cv.put("uuid", (location.getUUID() == null ? UUID.randomUUID() : location.getUUID()).toString());
		cv.put("rosterid", rosterId);
		cv.put("name", location.getDutyLocationName());
		cv.put("employerid", location.getEmployerId());
		cv.put("address", location.getDutyLocationAddress());
		cv.put("mobile", location.getMobile());
		// A missing position or time leaves those columns NULL.
		if (location.getDutyLocation() != null) {
			cv.put("latitude", location.getDutyLocation().getLatitude());
			cv.put("longitude", location.getDutyLocation().getLongitude());
		}
		if (location.getStartTime() != null) {
			cv.put("starttime", location.getStartTime().toMillis(false));
		}
		if (location.getEndTime() != null) {
			cv.put("endtime", location.getEndTime().toMillis(false));
		}
		cv.put("status", location.getStatus());
		// The OSDs are written after the insert because they are keyed by the new row id.
		long id = getWritableDatabase().insert("locations", null, cv);
		if (location.getPlaceOSDArray() != null) {
			for (RenroVoOSD osd : location.getPlaceOSDArray()) {
				insertOrUpdatePlaceOSDValue(id, osd.getName(), osd.getValue());
			}
		}
		return id;
	}

	/**
	 * Sets the place's status and numbers the change after every earlier one, so that
	 * getLocationByStatus finds the place marked last.
	 */
	public void updateLocationStatus(long id, String status) {
		// marked counts over the whole table, not only this roster: with marks 0, 2 and 5 stored,
		// this place gets 6. MAX also includes this place's own previous mark.
		getWritableDatabase().execSQL("UPDATE locations SET status=?, marked=(SELECT MAX(marked) FROM locations)+1 WHERE _id=?",
				new Object[] { status, id });
	}

	/**
	 * Changes only latitude and longitude; status, counts and marks stay as they are.
	 */
	public void updateLocationPosition(long id, Location position) {
		ContentValues cv = new ContentValues();
		cv.put("latitude", position.getLatitude());
		cv.put("longitude", position.getLongitude());
		getWritableDatabase().update("locations", cv, "_id=?", new String[] { Long.toString(id) });
	}

	/**
	 * Loads a stored place, or null when there is no such row.
	 */
	public EmployeeDutyLocation getDutyLocation(long id) {
		// Returns null when the id matches nothing, unlike getEmployeeDetails; EmployeeCheckIn
		// relies on that null.
		Cursor c = getLocation(id);
		EmployeeDutyLocation location = null;
		if (c.moveToFirst()) {
			location = new EmployeeDutyLocation();
			location.setId(id);
			location.setUUID(getUUID(c));
			location.setDutyLocationName(getName(c));
			location.setEmployerId(getLocationEmployerId(c));
			location.setDutyLocationAddress(getAddress(c));
			location.setMobile(getLocationMobile(c));
			location.setStatus(getLocationStatus(c));
			// Only latitude and longitude are restored; the provider name is a fixed label.
			Location loc = new Location("Helios");
			loc.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
			loc.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
			location.setDutyLocation(loc);
			location.setTotalCheckinCount(getLocationTotalCheckinCount(c));
			location.setPostedCheckinCount(c.getLong(c.getColumnIndexOrThrow("postedcheckins")));
			// The place's OSDs are loaded with it, one more query per place.
			location.setPlaceOSDArray(getOSDArray(OSD_PLACE, id, ChitrguptUtilities.RMCOBJECT.RMCPLACE));
		}
		c.close();
		return location;
	}

	/**
	 * The roster's place with the given status that was marked last, or null.
	 */
	public EmployeeDutyLocation getLocationByStatus(long rosterId, String status) {
		// When no place has been marked since insertion, all marks are 0 and the newest row id
		// wins.
		Cursor c = query("SELECT _id FROM locations WHERE rosterid=? AND status=? ORDER BY marked DESC, _id DESC LIMIT 1", rosterId, status);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id == -1 ? null : getDutyLocation(id);
	}

	/**
	 * The row id of the roster's place with this employer id, or -1 when the roster holds none.
	 */
	public long getRosterLocationId(long rosterId, String employerId) {
		// With several matches the query has no ORDER BY, so which row comes back is left to
		// SQLite.
		Cursor c = query("SELECT _id FROM locations WHERE rosterid=? AND employerid=?", rosterId, employerId);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	/**
	 * The device's latest "Transient" place in any roster, or null.
	 */
	public EmployeeDutyLocation getLatestTransientLocation() {
		// Looks across every roster and picks the highest row id, which is the Transient place
		// inserted last.
		Cursor c = query("SELECT _id FROM locations WHERE status='Transient' ORDER BY _id DESC LIMIT 1");
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id == -1 ? null : getDutyLocation(id);
	}

	// Things
	public Cursor getThing(long id) {
		return query("SELECT * FROM things WHERE _id=?", id);
	}

	public Cursor getAllLocationThings(long locationId) {
		return query("SELECT * FROM things WHERE locationid=? ORDER BY _id", locationId);
	}

	/**
	 * Stores the thing under the place, or updates the one with the same UUID; returns its row id.
	 */
	public long insertOrUpdateThing(UUID uuid, String name, String description, long locationId) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("description", description);
		cv.put("locationid", locationId);
		// Matching is by UUID only, so an update can also move the thing to another place.
		Cursor c = query("SELECT _id FROM things WHERE uuid=?", uuid);
		long id;
		if (c.moveToFirst()) {
			id = c.getLong(0);
			getWritableDatabase().update("things", cv, "_id=?", new String[] { Long.toString(id) });
		} else {
			cv.put("uuid", uuid.toString());
			id = getWritableDatabase().insert("things", null, cv);
		}
		c.close();
		return id;
	}

	/**
	 * Sets the count outright; insertCheckin does not touch things.totalcheckins.
	 */
	public void updateThingTotalCheckinCount(long thingId, long count) {
		ContentValues cv = new ContentValues();
		cv.put("totalcheckins", count);
		getWritableDatabase().update("things", cv, "_id=?", new String[] { Long.toString(thingId) });
	}

	// Check-ins
	public Cursor getCheckin(long id) {
		return query("SELECT * FROM checkins WHERE _id=?", id);
	}

	/**
	 * In row id order, which is the order the check-ins were stored.
	 */
	public Cursor getAllCheckins() {
		return query("SELECT * FROM checkins ORDER BY _id");
	}

	public Cursor getAllThingCheckins(long thingId) {
		return query("SELECT * FROM checkins WHERE thingid=?", thingId);
	}

	/**
	 * Stores a check-in at the given position and counts it on its place and roster.
	 */
	public long insertCheckin(UUID uuid, long rosterId, long employeeId, long locationId, long thingId,
			Location position, long time, String status, String photoPath) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid.toString());
		cv.put("rosterid", rosterId);
		cv.put("employeeid", employeeId);
		cv.put("locationid", locationId);
		cv.put("thingid", thingId);
		// Without a position the coordinate columns stay NULL.
		if (position != null) {
			cv.put("latitude", position.getLatitude());
			cv.put("longitude", position.getLongitude());
			cv.put("altitude", position.getAltitude());
			cv.put("accuracy", position.getAccuracy());
		}
		cv.put("time", time);
		cv.put("status", status);
		cv.put("photopath", photoPath);
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert("checkins", null, cv);
		// The place and roster totals rise by one with each stored check-in; an id that matches no
		// row changes nothing.
		db.execSQL("UPDATE locations SET totalcheckins=totalcheckins+1 WHERE _id=?", new Object[] { locationId });
		db.execSQL("UPDATE rosters SET totalcheckins=totalcheckins+1 WHERE _id=?", new Object[] { rosterId });
		return id;
	}

	/**
	 * Counts the check-in as posted on its place and roster, then removes it with its OSDs.
	 */
	public void markCheckinPostedAndRemove(long checkinId, long locationId, long rosterId) {
		SQLiteDatabase db = getWritableDatabase();
		// The ids come from the caller rather than from the check-in row, so they must be the
		// check-in's own place and roster for the counts to stay right.
		db.execSQL("UPDATE locations SET postedcheckins=postedcheckins+1 WHERE _id=?", new Object[] { locationId });
		db.execSQL("UPDATE rosters SET postedcheckins=postedcheckins+1 WHERE _id=?", new Object[] { rosterId });
		// Check-in OSDs are deleted with the row, since they are keyed only by kind and check-in
		// id.
		db.delete("osdvalues", "kind=? AND objectid=?", new String[] { OSD_CHECKIN, Long.toString(checkinId) });
		db.delete("checkins", "_id=?", new String[] { Long.toString(checkinId) });
	}

	public void incrementCheckinSendAttempts(long checkinId) {
		getWritableDatabase().execSQL("UPDATE checkins SET sendattempts=sendattempts+1 WHERE _id=?", new Object[] { checkinId });
	}

	// OSDs: one name table shared by every kind, values keyed by kind and object id.
	private long getOrInsertOSDNameId(String name) {
		// Looked up before inserting so that the UNIQUE name never makes an insert fail.
		Cursor c = query("SELECT _id FROM osdnames WHERE name=?", name);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (id == -1) {
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			id = getWritableDatabase().insert("osdnames", null, cv);
		}
		return id;
	}

	private void insertOrUpdateOSDValue(String kind, long objectId, String name, String value) {
		long nameId = getOrInsertOSDNameId(name);
		SQLiteDatabase db = getWritableDatabase();
		String[] where = new String[] { kind, Long.toString(objectId), Long.toString(nameId) };
		// Delete then insert keeps one value per object and name, and the new row gets a higher
		// _id, so getOSDArray lists an updated OSD after the untouched ones. Setting "Weight"
		// twice on thing 7 leaves one row holding the latest value.
		db.delete("osdvalues", "kind=? AND objectid=? AND nameid=?", where);
		ContentValues cv = new ContentValues();
		cv.put("kind", kind);
		cv.put("objectid", objectId);
		cv.put("nameid", nameId);
		cv.put("value", value);
		db.insert("osdvalues", null, cv);
	}

	private String getOSDValue(String kind, long objectId, String name) {
		Cursor c = query("SELECT value FROM osdvalues JOIN osdnames ON osdnames._id=osdvalues.nameid "
				+ "WHERE kind=? AND objectid=? AND osdnames.name=?", kind, objectId, name);
		// null when the object has no value under that name.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	ArrayList<RenroVoOSD> getOSDArray(String kind, long objectId, ChitrguptUtilities.RMCOBJECT object) {
		ArrayList<RenroVoOSD> osds = new ArrayList<RenroVoOSD>();
		// Every OSD in the result shares one object set, holding the given object kind, and one
		// service list.
		HashSet<ChitrguptUtilities.RMCOBJECT> objects = new HashSet<ChitrguptUtilities.RMCOBJECT>();
		objects.add(object);
		ArrayList<RenroVoService> services = new ArrayList<RenroVoService>();
		services.add(new RenroVoService(UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"), null, null));
		Cursor c = query("SELECT osdnames.name, value FROM osdvalues JOIN osdnames ON osdnames._id=osdvalues.nameid "
				+ "WHERE kind=? AND objectid=? ORDER BY osdvalues._id", kind, objectId);
		// Rows come in the order the values were inserted.
		while (c.moveToNext()) {
			osds.add(new RenroVoOSD(c.getString(0), c.getString(1), objects, services));
		}
		c.close();
		return osds;
	}

	/**
	 * null when the employee has no value under that name.
	 */
	public String getPersonOSDValue(long employeeId, String name) {
		return getOSDValue(OSD_PERSON, employeeId, name);
	}

	public void insertOrUpdatePersonOSDValue(long employeeId, String name, String value) {
		insertOrUpdateOSDValue(OSD_PERSON, employeeId, name, value);
	}

	/**
	 * The osdnames table is shared, so the name found here may belong to any kind; pair its _id
	 * with getPlaceOSD and read the value through getPlaceOSDValue(Cursor).
	 */
	public Cursor getPlaceOSDName(String name) {
		return query("SELECT * FROM osdnames WHERE name=?", name);
	}

	public Cursor getPlaceOSD(long locationId, long nameId) {
		return query("SELECT * FROM osdvalues WHERE kind=? AND objectid=? AND nameid=?", OSD_PLACE, locationId, nameId);
	}

	public String getPlaceOSDValue(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("value"));
	}

	public String getPlaceOSDValue(long locationId, String name) {
		return getOSDValue(OSD_PLACE, locationId, name);
	}

	/**
	 * insertLocation stores each OSD carried on an EmployeeDutyLocation through this.
	 */
	public void insertOrUpdatePlaceOSDValue(long locationId, String name, String value) {
		insertOrUpdateOSDValue(OSD_PLACE, locationId, name, value);
	}

	public String getThingOSDValue(long thingId, String name) {
		return getOSDValue(OSD_THING, thingId, name);
	}

	/**
	 * AddThingDetailsType2 writes each docket value through this, one call per name per package.
	 */
	public void insertOrUpdateThingOSDValue(long thingId, String name, String value) {
		insertOrUpdateOSDValue(OSD_THING, thingId, name, value);
	}

	public void insertOrUpdateCheckinOSDValue(long checkinId, String name, String value) {
		insertOrUpdateOSDValue(OSD_CHECKIN, checkinId, name, value);
	}
}

/*
 * Keeps a local SQLite database of 99 Acres address and locality lookup rows. The first open
 * creates both tables, with all id columns stored as TEXT. insertAddress and insertLocality add
 * rows, getSocieties selects the address rows for a city and locality pair, and getSociety reads
 * the society name from a cursor's current row. With schema version 1 and an empty onUpgrade,
 * raising the version would leave existing tables unchanged.
 */
package com.RenroVo.Helios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class NinetyNineAcresHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "NinetyNineAcresNew.db";
	private static final int SCHEMA_VERSION = 1;
	private static final String COMMON_ID_COLUMN = "_id";
	private static final String ADDRESS_TABLE ="address";
	private static final String LOCALITY_TABLE ="locality";
	private static final String COLUMN_BUILDING_ID="buildingId";
	private static final String COLUMN_SOCIETY_NAME = "societyName";
	private static final String COLUMN_LOCALITY_ID="localityId";
	private static final String COLUMN_LOCALITY_NAME ="localityName";
	private static final String COLUMN_CITY_ID ="cityId";
	private static final String COLUMN_CITY_NAME ="cityName";
	
	public NinetyNineAcresHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			// Errors are printed and not rethrown, so the open still succeeds; a table that failed
			// to create then stays missing.
			try {
				createTables(db);
				Log.i(getClass().getSimpleName(),"Via 99Hepler onCreate");
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
	
	private void createTables(SQLiteDatabase db) throws SQLException, IOException{
		String sql = "CREATE TABLE " + ADDRESS_TABLE + " ("
		+ COMMON_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COLUMN_BUILDING_ID +" TEXT, "+
		COLUMN_SOCIETY_NAME +" TEXT, "+
		COLUMN_LOCALITY_ID + " TEXT, "+
		COLUMN_CITY_ID+" TEXT, "+
		COLUMN_CITY_NAME +" TEXT);";
		db.execSQL(sql);
		
		String sql1 = "CREATE TABLE " + LOCALITY_TABLE + " ("
				+ COMMON_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_LOCALITY_ID +" TEXT, "+
				COLUMN_LOCALITY_NAME +" TEXT, "+
				COLUMN_CITY_ID+" TEXT);";
				db.execSQL(sql1);
		
		// Only the address table statement is logged.
		Log.i(getClass().getSimpleName(), sql);
	}
	public long insertAddress(String buildingid,String societyName,String localityId,String cityId, String cityName)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_BUILDING_ID, buildingid);
		cv.put(COLUMN_SOCIETY_NAME, societyName);
		cv.put(COLUMN_LOCALITY_ID, localityId);
		cv.put(COLUMN_CITY_ID, cityId);
		cv.put(COLUMN_CITY_NAME, cityName);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return (getWritableDatabase().insert(ADDRESS_TABLE, COLUMN_BUILDING_ID, cv));
	}
	
	public long insertLocality(String localityId,String localityName,String cityId)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_LOCALITY_ID, localityId);
		cv.put(COLUMN_LOCALITY_NAME, localityName);
		cv.put(COLUMN_CITY_ID, cityId);
		return (getWritableDatabase().insert(LOCALITY_TABLE, COLUMN_LOCALITY_ID, cv));
	}
	
	public Cursor getSocieties(String cityid, String localityid)
	{
		String[] args = new String[2];
		args[0]=cityid;
		args[1]=localityid;
		// Both ids are bound as strings, which matches the TEXT columns; the cursor must be closed
		// by the caller.
		return(getReadableDatabase().rawQuery("SELECT * from "+ADDRESS_TABLE+" WHERE "+COLUMN_CITY_ID+"=? AND "+COLUMN_LOCALITY_ID+"=?",args));
	}
	
	public String getSociety(Cursor c)
	{
		// The cursor must already be on a row, for example after moveToFirst, and must include the
		// societyName column, as a getSocieties cursor does.
		return (c.getString(c.getColumnIndex(COLUMN_SOCIETY_NAME)));
	}
}

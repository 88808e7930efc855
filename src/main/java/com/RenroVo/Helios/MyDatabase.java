package com.RenroVo.Helios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses a prebuilt SQLite file shipped in assets and copied into the app databases folder on first
 * use. onCreate and onUpgrade are empty because the schema comes with the copied file.
 */
public class MyDatabase extends SQLiteOpenHelper      {
    private static String DB_NAME = "NintyNineAcresDB.sqlite";

    public SQLiteDatabase myDataBase;

    private Context mycontext;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context
     */
    public MyDatabase(Context context) throws IOException {

            super(context, DB_NAME, null, 1);
            this.mycontext = context;


            // Only file existence is checked; a failed copy removes its partial file.
            boolean dbexist = checkdatabase();
            if (dbexist) {
                    // Only this branch sets myDataBase. After a first-run copy it stays null, and
                    // the query methods use getReadableDatabase instead.
                    opendatabase();
            } else {
                    System.out.println("Database doesn't exist");
                    createdatabase();
            }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */

    public void createdatabase() throws IOException {

            boolean dbexist = checkdatabase();
            if (!dbexist) {
                    // Creates the databases folder and an empty file through the helper, so the
                    // FileOutputStream below can open that path; the copy then overwrites it. The
                    // connection is closed first, so the next query opens the copied file.
                    this.getReadableDatabase().close();
                    try {
                            copydatabase();
                    } catch (IOException e) {
                            Log.e("DB COpy Exception", "" + e.getMessage());
                            // A partial copy is removed, so the next start copies again.
                            mycontext.getDatabasePath(DB_NAME).delete();
                            // The failure surfaces as an Error, not an IOException, so catch
                            // blocks for IOException do not see it.
                            throw new Error("Error copying database");
                    }
            }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time
     * you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    @SuppressLint("SdCardPath")
	private boolean checkdatabase() {
            boolean checkdb = false;
            // The folder where SQLiteOpenHelper keeps DB_NAME.
            String DB_PATH = mycontext.getDatabasePath(DB_NAME).getParent() + "/";
            try {
                    String myPath = DB_PATH + DB_NAME;
                    File dbfile = new File(myPath);
                    checkdb = dbfile.exists();
            } catch (SQLiteException e) {
                    System.out.println("Database doesn't exist");
            }
            return checkdb;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     */
    @SuppressLint("SdCardPath")
	private void copydatabase() throws IOException {
            //Open your local db as the input stream
            String DB_PATH = mycontext.getDatabasePath(DB_NAME).getParent() + "/";
            // The asset file has a different name from the on-device copy; its bytes are copied
            // unchanged.
            InputStream myinput = mycontext.getAssets().open("NintyNineAcresDB.db");
            // Path to the just created empty db
            String outfilename = DB_PATH + DB_NAME;
            //Open the empty db as the output stream
            OutputStream myoutput = new FileOutputStream(outfilename);
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            try {
                    while ((length = myinput.read(buffer)) > 0) {
                            myoutput.write(buffer, 0, length);
                    }
                    myoutput.flush();
            } finally {
                    //Close the streams, also when the copy fails
                    myoutput.close();
                    myinput.close();
            }
    }

    public SQLiteDatabase opendatabase() throws SQLException {
            //Open the database
            String DB_PATH = mycontext.getDatabasePath(DB_NAME).getParent() + "/";
            String myPath = DB_PATH + DB_NAME;
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return myDataBase;
    }

    @Override
    public synchronized void close() {
            if (myDataBase != null)
                    myDataBase.close();
            super.close();
    }
    @Override
      public void onCreate(SQLiteDatabase arg0) {
      }
    @Override
      public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
      }
    
    /**
     * Only logs the total row count once per row and returns nothing.
     */
    public void getAddressData() {

        try {
            SQLiteDatabase myDB = this.getReadableDatabase();
             Cursor cursor = myDB.rawQuery("SELECT * FROM address", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int rowCount = cursor.getCount();
                        Log.i("Database", "" + rowCount);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                myDB.close();
                cursor.close();
            }
        }catch (SQLException sqle){
            Log.e("Exception", "" + sqle.getMessage());
            throw sqle;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getLocalities(String cityID){
        String selectQuery = "SELECT * from locality WHERE cityId=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = {cityID};
        return db.rawQuery(selectQuery, args);
    }

    /**
     * Reads from the current row, so the cursor must already be positioned, for example by
     * moveToFirst.
     */
    public String getLocality(Cursor c) {
        return c.getString(c.getColumnIndex("localityName"));
    }

    public  Cursor getLocalityIDRow(String localityName) {
        String selectQuery = "SELECT * from locality WHERE localityName=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = {localityName};
        return db.rawQuery(selectQuery, args);
    }

    public String getLocalityID(Cursor c){
        return c.getString(c.getColumnIndex("localityId"));
    }


    public Cursor getSocieties(String localityid) {
        String selectQuery = "SELECT * from address WHERE localityid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = {localityid};
        return db.rawQuery(selectQuery, args);
    }

    public String getSociety(Cursor c){
        return c.getString(c.getColumnIndex("societyName"));
    }

    /**
     * Matches by name, so societies sharing a name all come back as rows.
     */
    public  Cursor getSocietiesId(String societyName){
        String selectQuery = "SELECT * from address WHERE societyName=?";
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = {societyName};
        return db.rawQuery(selectQuery, args);
    }

    public String getSocietyId(Cursor c){
        return c.getString(c.getColumnIndex("buildingId"));
    }

}

/*
 * Shows the distinct place classifications of one duty roster as a grid of tiles and opens the
 * location list for the tapped one. onCreate reads the roster and employee ids from the launching
 * intent, collects classifications from the roster's locations, copies the database to a backup
 * file and then builds the grid. A menu refresh runs a background receive task, and its completion
 * callback recreates the activity so the grid is rebuilt. A location chosen in the list is handed
 * back to this activity's caller.
 */
package com.RenroVo.Helios.gridview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Helios.EmployeeEmailReceiveTask;
import com.RenroVo.Helios.EmployeeHelper;
import com.RenroVo.Helios.HeliosActivity;
import com.RenroVo.Helios.PreferencesUnlockScreen;
import com.RenroVo.Helios.VodaRetentionLocationList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;

public class FolderView extends Activity {


    ImageView FolderImage;
    GridView gridView;
    
    
    EmployeeHelper helper;

    
    /**
     * Static, so it keeps the names from an earlier instance of this screen; the grid is built
     * from whatever it holds when onCreate reaches the adapter.
     */
    static String[] classificationNames = new String[]{};


	private long active_rosterId = -1;
	private long active_employeeId = -1;
	private long active_locationId= -1;
	SharedPreferences prefs;
	HashMap<String, String> deviceDetails = null;
	

	Cursor locations;
	TextView textView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the title-bar spinner toggled in
        // startRosterReceiveBackgroundTask and handleEmailReceiveTaskComplete cannot be shown.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS );
        setContentView(R.layout.activity_main);
        
        gridView=(GridView) findViewById(R.id.grid);	
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        helper = new EmployeeHelper(getApplicationContext());
        // Both ids default to -1 when the launching intent does not carry them.
        active_rosterId = this.getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
    	active_employeeId = this.getIntent().getLongExtra("com.RenroVo.Helios._EMPLOYEE_ID", -1);
    	
    	Cursor activeroster = helper.getRoster(active_rosterId);
    	if(activeroster.moveToFirst())
    	{
    		Time now = new Time();
    		now.setToNow();
    		// Rows come back for the time taken just above; the preference decides whether
    		// completed places are included and defaults to true.
    		locations = helper.getAllDutyRosterLocations(active_rosterId,now, prefs.getBoolean("placeListShowCompletedPlaces", true), false);
    	    startManagingCursor(locations);
    	
    		// Stays null when the roster is not found, and classificationNames is then left
    		// unchanged.
    		rmcClassification = new HashSet<String>();
    		
    		if(locations.moveToFirst())
    		{
    			while(!locations.isAfterLast())
    			{
    				// After the loop this holds the id of the last row read.
    				active_locationId = helper.getId(locations);
    			
    	    		String classification = helper.getPlaceOSDValue(helper.getId(locations) ,"Classification");
    	        	// The set drops repeats, so places sharing a classification give one tile:
    	        	// classifications A, B, A give two tiles. The set is unordered, so tile order
    	        	// is not sorted.
    	        	rmcClassification.add(classification);
    	        	locations.moveToNext();
    		}
    		}
    		
    	}
    		
    		if(locations != null) {
    			// Unmanaged first, so a restart does not requery the closed cursor.
    			stopManagingCursor(locations);
    			locations.close();
    		}
    		activeroster.close();
    		helper.close();
        
      //Create a Backup database 
        saveDbFile();

    	deviceDetails = HeliosActivity.getDeviceId(getApplicationContext());
    	
    	//Convert the hashset of classifications to a string [] 
		if(rmcClassification != null) {
			// The array is sized to the set, so there is one tile per distinct classification.
			classificationNames = rmcClassification.toArray(new String[rmcClassification.size()]);
			Log.i("Folder View classification = ", rmcClassification.toString());
		}
        
        // Each tile's label is one entry of classificationNames. The click handler reads the label
        // back rather than indexing classificationNames.
        gridView.setAdapter(new ImageAdapter(this, classificationNames));

        gridView.setOnItemClickListener(new OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
 
                Toast.makeText(getApplicationContext(),
                        ((TextView) view.findViewById(R.id.textview)).getText(), Toast.LENGTH_SHORT).show();
                    // The label is read from the tapped tile, because the adapter returns no item
                    // for a position.
                    String classification = ((TextView) view.findViewById(R.id.textview)).getText().toString();
                    Intent i = new Intent(FolderView.this, VodaRetentionLocationList.class);
                    i.putExtra(SELECTED_CLASSIFICATION, classification);
                    i.putExtra("com.RenroVo.Helios._ROSTER_ID", active_rosterId);
        			i.putExtra("com.RenroVo.Helios._EMPLOYEE_ID", active_employeeId);
                    // Request code 3 is matched in onActivityResult, which passes the chosen
                    // location back to this activity's caller.
                    startActivityForResult(i, 3);
                    
                    Log.e("Position", "" + position);
 
            }
        });
         
    }
	
	/**
	 * Copies the database file byte for byte to backupHelios.db in the app's files directory,
	 * overwriting any earlier copy. Nothing is written when the database file does not exist, and
	 * any error is printed and swallowed, so onCreate carries on either way.
	 */
	private void saveDbFile() {
	    try {
	        File backupDir = getFilesDir();

	        if (backupDir != null && backupDir.canWrite()) {
	            String backupDBPath = "backupHelios.db";
	            File currentDB = getDatabasePath("HeliosEmployeeTracker.db");
	            File backupDB = new File(backupDir, backupDBPath);

	            if (currentDB.exists()) {
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                // Transfers from position 0 for the whole source size, so the copy is as long
	                // as the current database.
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Completion callback for the receive task, which is given this activity in
	 * makeEmployeeEmailReceiveTask. It always hides the spinner, but only reloads when at least
	 * one location was inserted; a count of zero leaves the screen as it is.
	 */
	public void handleEmailReceiveTaskComplete(long insertedLocations)
	{
		setProgressBarIndeterminateVisibility(false);
		if(insertedLocations > 0)
		{	
			if(locations != null)
			{
				stopManagingCursor(locations);
				locations.close();
			}
			
			Time now = new Time();
    		now.setToNow();
    		
    		locations = helper.getAllDutyRosterLocations(active_rosterId, now, prefs.getBoolean("placeListShowCompletedPlaces", true), false);
    		startManagingCursor(locations);
    		// The classifications and the grid are built in onCreate, so the screen is made again.
    		recreate();
		}
		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = new MenuInflater(this);
		
		mi.inflate(R.menu.folderview_options, menu);	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// If the employee row is not found, matches[0] stays null and the task still starts with
		// that single null entry.
		if(item.getItemId() == R.id.locationListRefreshLocations)
			//Looks again for the latest roster of the employee's employer
		{
			Cursor temp = helper.getEmployee(active_employeeId);
			String[] matches = new String[1];
			
			if (temp.moveToFirst())
				matches[0] = helper.getEmployerID(temp);
			temp.close();
			
			startRosterReceiveBackgroundTask(matches);
			
		} else if (item.getItemId() == R.id.locationListPrefs){
		
			// Returns true without calling super once the preferences screen is started.
			Intent i = new Intent(FolderView.this, PreferencesUnlockScreen.class);
			startActivity(i);
			
			
			return true;
			
		}		
		
		return super.onOptionsItemSelected(item);
	}// end of onOptionsItemSelected
	
	@Override
	protected void onDestroy() {
		if(helper != null)
			helper.close();
		super.onDestroy();
	}
	
	private void startRosterReceiveBackgroundTask(String[] matches)
	{
		// deviceDetails is filled in onCreate, which has to have run before this builds the task.
		EmployeeEmailReceiveTask task = makeEmployeeEmailReceiveTask();
		task.execute(matches);
		Toast.makeText(FolderView.this, "Looking for latest roster", Toast.LENGTH_LONG).show();
		setProgressBarIndeterminateVisibility(true);
	} 

	
	private EmployeeEmailReceiveTask makeEmployeeEmailReceiveTask()
	{
		return new EmployeeEmailReceiveTask(
				getApplicationContext(),
				active_employeeId,
				FolderView.this,
				prefs,
						//deviceinfo - IMEI, phone number
				deviceDetails.get("com.RenroVo.Helios._KEY_IMEI_ID"),
				deviceDetails.get("com.RenroVo.Helios._KEY_PHONE_NUMBER"));
	}
	
	
	//Published Intent Key
	public static final String SELECTED_CLASSIFICATION = "classification";
	//Classifications of the roster's places
	HashSet<String> rmcClassification ;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results with any other code are ignored.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 0
					|| requestCode == 1) {

				String contents = intent.getStringExtra("SCAN_RESULT");

			} else if (requestCode == 3){
				// Falls back to -1 when the list returns no location id.
				Long locationid = intent.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
				
				Intent returnIntent = new Intent();
				
				returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", locationid);
				
				// Passes the location up with RESULT_OK and closes, so the grid is skipped on the
				// way back.
				setResult(Activity.RESULT_OK, returnIntent);        
				finish(); 
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// The toast is suppressed only for request code 5 while the preference, which defaults
			// to true, is true.
			if (!prefs.getBoolean("skipHomeScreenThingList", true) || requestCode != 5)
			Toast.makeText(FolderView.this, "Cancelled", Toast.LENGTH_LONG).show();
		}
	}

}

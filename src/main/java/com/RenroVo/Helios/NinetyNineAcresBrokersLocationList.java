/*
 * Shows the broker places on one duty roster, sorted by appointment time, and opens a site list
 * for the broker that is tapped. onCreate reads the roster and employee ids from the Intent and
 * walks every roster location through EmployeeHelper. It keeps only places whose "99 Acres Place
 * Type" value is "Broker" in any case, and copies their name, address, time, mobile and broker id
 * into brokerList. The options menu opens a map, settings or search, or starts a background roster
 * fetch; handleEmailReceiveTaskComplete reloads locations and rebuilds the screen. helper and
 * locations stay open until onDestroy closes them.
 */
package com.RenroVo.Helios;

import android.app.ListActivity;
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
import android.widget.ListView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NinetyNineAcresBrokersLocationList extends ListActivity {
	 /**
	  * Request codes for startActivityForResult; this class passes only SHOW_MAP_REQUEST, when it
	  * opens the map.
	  */
	 public static final int SHOW_LOCATION_DETAILS_REQUEST=0;
	 public static final int SHOW_MAP_REQUEST=1;
	 EmployeeHelper helper=null;
	 Cursor locations=null;
	 Cursor activeroster=null;
	 /**
	  * Stays -1 when the Intent carries no roster id, and is passed unchanged to the roster
	  * queries and to the map.
	  */
	 private long active_rosterId=-1;
	 private long active_employeeId=-1;
	 HashMap<String, String> deviceDetails=null;
	 SharedPreferences prefs=null;
	 private long selected_locationid =-1;;
	 ListView listView;
	 /**
	  * Rows behind the list view, filled once in onCreate; after sorting, an index here is the
	  * same as a list position.
	  */
	 ArrayList<NinetyninedataValues> brokerList;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set; it enables the spinner that the refresh task turns on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.locations);
		listView = getListView();
		
		brokerList = new ArrayList<NinetyninedataValues>();
		 
		active_rosterId = getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
		active_employeeId = getIntent().getLongExtra("com.RenroVo.Helios._EMPLOYEE_ID", -1);
		prefs = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		helper = new EmployeeHelper(getApplicationContext());
		setTitle(HeliosActivity.getActivityTitle(helper, getString(com.RenroVo.Chitrgupt.R.string.app_name)));
		deviceDetails=HeliosActivity.getDeviceId(getApplicationContext());
		
		activeroster=helper.getRoster(active_rosterId);
		startManagingCursor(activeroster);
		
		// If the roster id matches no row, no locations are read, locations stays null and the
		// list is shown empty.
		if(activeroster.moveToFirst())
		{
			Time now = new Time();
			now.setToNow();
			// The current time and the "placeListShowCompletedPlaces" preference (default true)
			// decide which roster places the cursor returns.
			locations=helper.getAllDutyRosterLocations(active_rosterId, now,prefs.getBoolean("placeListShowCompletedPlaces", true),false);
			if(locations.moveToFirst())
			{
				while (!locations.isAfterLast())
				{
					long locid=helper.getId(locations);
					String placetype=helper.getPlaceOSDValue(locid, "99 Acres Place Type");
					String brokerid=helper.getPlaceOSDValue(locid, "99 Acres Broker ID");
					// Places of any other type are skipped, but the cursor still moves on at the
					// end of the loop.
					if(placetype.equalsIgnoreCase("Broker"))
					{
						NinetyninedataValues ev = new NinetyninedataValues(); 
						String name = helper.getName(locations);
						String address = helper.getAddress(locations);
						String time   = helper.getPlaceOSDValue(locid, "Appointment Time");
						// longtime only tests whether the time parses as a number; the row keeps
						// the original string, so the sort below compares text.
						Long longtime = null;
						try {
							longtime = Long.valueOf(time);
						} catch (NumberFormatException e) {
							// A missing time sorts first; other text sorts as it reads.
							if (time == null)
								time = "";
						}
						String mobileno = helper.getLocationMobile(locations);
						
						ev.name    = name;
						ev.address = address;
						ev.timestmp = time;
						ev.mobile = mobileno;
						ev.brokerid = brokerid;
						brokerList.add(ev);
					}
					locations.moveToNext();
					
				}
			}
		}
		// Comparison is by String.compareTo, character by character, so "1000" sorts before "900"
		// and an empty time sorts before any other.
		Collections.sort(brokerList, new Comparator<NinetyninedataValues>(){
			  public int compare(NinetyninedataValues p1, NinetyninedataValues p2) {
			    return p1.timestmp.compareTo(p2.timestmp);
			  }
			});
		for(int i=0;i<brokerList.size();i++)
		{
			Log.i(getClass().getSimpleName(), ""+brokerList.get(i).name);
		}
	
		// The adapter gets both the sorted brokerList and the locations cursor, which is null when
		// the roster was not found.
		LocationArrayAdapter locAdp=new LocationArrayAdapter(this,R.layout.row,brokerList,locations,false);
		listView.setAdapter(locAdp);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                    long arg3) {
                Intent intent = new Intent(NinetyNineAcresBrokersLocationList.this,NinetyNineAcresSiteLocationList.class);
               // position is used as an index into brokerList, which was sorted above.
               intent.putExtra("brokerid", brokerList.get(position).brokerid);
           	
           	    startActivity(intent);            
            }
    });
		
		
		
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Exactly one menu is inflated: the add-location menu if that preference is on, otherwise
		// the location list menu unless the Vega preference is on.
		if(prefs.getBoolean("setBathlineAddLocation", false))
		{
			MenuInflater inflater=new MenuInflater(this);
			inflater.inflate(R.menu.bathline_add_location, menu);
		}
		else if(!prefs.getBoolean("showVegaProcessList", false))
		{
			MenuInflater inflater=new MenuInflater(this);
			inflater.inflate(R.menu.locationlist_options, menu);
		}
		else
		{
			MenuInflater vega=new MenuInflater(this);
			vega.inflate(R.menu.vega_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 if(item.getItemId()==R.id.map){
			 Intent locationmap=new Intent(this,LocationMap.class);
			 locationmap.putExtra("com.RenroVo.Helios._ROSTER_ID", active_rosterId);
			 startActivityForResult(locationmap, SHOW_MAP_REQUEST);
			 return true;
		 }else if(item.getItemId()==R.id.locationListRefreshLocations){
				
				// If no employee row is found, matches[0] stays null and the fetch is still
				// started with it.
				Cursor temp=helper.getEmployee(active_employeeId);
				String[] matches=new String[1];
				if(temp.moveToFirst()){
					matches[0]=helper.getEmployerID(temp);
				}
				temp.close();
				startRosterReceiveBackgroundTask(matches);
		 }
		 else if(item.getItemId()==R.id.locationListPrefs){
					startActivity(new Intent(this,PreferencesUnlockScreen.class));
					return true;
		 }
		 else if(item.getItemId()==R.id.add_bathline_location){
			 onSearchRequested();
			 return true;
		 }
		 return super.onOptionsItemSelected(item);
	 }
	 
	 /**
	  * The task is started first; the toast and the spinner follow, and
	  * handleEmailReceiveTaskComplete hides the spinner again.
	  */
	 private void startRosterReceiveBackgroundTask(String[] matches) {
			EmployeeEmailReceiveTask email = makeEmployeeEmailReceiveTask();
			email.execute(matches);
			
			Toast.makeText(NinetyNineAcresBrokersLocationList.this, "Looking for latest roster",
					Toast.LENGTH_LONG).show();
			setProgressBarIndeterminateVisibility(true);
		}
	    private EmployeeEmailReceiveTask makeEmployeeEmailReceiveTask() {
	    	// The IMEI and phone number are read from deviceDetails by key; a missing key gives
	    	// null.
	    	return new EmployeeEmailReceiveTask(getApplicationContext(), active_employeeId, this,prefs,deviceDetails.get("com.RenroVo.Helios._KEY_IMEI_ID"),deviceDetails.get("com.RenroVo.Helios._KEY_PHONE_NUMBER"));
		}
	
	    public void handleEmailReceiveTaskComplete(long insertedLocations) {
			setProgressBarIndeterminateVisibility(false);
			// A count of zero or less only hides the spinner and leaves the current list as it is.
			if(insertedLocations > 0)
			{
				if(locations != null)
				{
					// Management is stopped before closing, so the activity does not later requery
					// a closed cursor.
					stopManagingCursor(locations);
					locations.close();
				}
				
				Time now=new Time();
				now.setToNow();
				locations = helper.getAllDutyRosterLocations(active_rosterId, now, prefs.getBoolean("placeListShowCompletedPlaces", true),false);
				startManagingCursor(locations);
				// The broker list is built in onCreate, so the screen is made again to show new places.
				recreate();
				
			}
		}
	 
	@Override
	protected void onDestroy() {
		// helper is closed after the superclass teardown; locations may still be null if the
		// roster was never found.
		super.onDestroy();
		if(helper != null){
			helper.close();	
		}	
		if(locations != null)
		{
			locations.close();
		}
	}
	
}

/*
 * Shows the active roster's locations for one classification as a list, and returns the chosen
 * location id to the activity that launched it. onCreate reads the roster, employee and
 * classification from the launching intent and queries locations only when the roster row exists.
 * It binds them through LocationAdapter, whose LocationHolder picks each row's text and icon from
 * shared preferences. A tap, a confirmed dialog, or a result from the map or details screen ends
 * the activity with RESULT_OK and the location id. The refresh menu item starts a background
 * receive task, and its completion callback re-runs the query and swaps the adapter's cursor.
 */
package com.RenroVo.Helios;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class VodaRetentionLocationList extends ListActivity {
	EmployeeHelper helper = null;
	Cursor locations = null;
	Cursor activeroster = null;
	LocationAdapter adapter = null;
	/**
	 * Both ids stay -1 when the intent lacks the extra, and they feed every roster and employee
	 * query below.
	 */
	private long active_rosterId = -1;
	private long active_employeeId = -1;
	HashMap<String,String> deviceDetails = null;
	SharedPreferences prefs = null;
	/**
	 * onActivityResult handles both request codes the same way.
	 */
	public static final int SHOW_LOCATION_DETAILS_REQUEST = 0;
	public static final int SHOW_MAP_REQUEST = 1;
	private String active_classification;
	/**
	 * Set on a tap or before the confirmation dialog, read by finishLocationSelected, and reset to
	 * -1 when the dialog is cancelled.
	 */
	private long selected_locationid = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView; it enables the spinner that the
		// refresh task toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.locations);

		active_classification = getIntent().getStringExtra("classification");
		active_rosterId = getIntent().getLongExtra("com.RenroVo.Helios._ROSTER_ID", -1);
		active_employeeId = getIntent().getLongExtra("com.RenroVo.Helios._EMPLOYEE_ID", -1);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		helper = new EmployeeHelper(getApplicationContext());
		setTitle(HeliosActivity.getActivityTitle(helper, 
				getString(com.RenroVo.Chitrgupt.R.string.app_name)));
		activeroster = helper.getRoster(active_rosterId);
		startManagingCursor(activeroster);
		// When the roster id matches no row, locations stays null and the adapter starts without a
		// cursor, so the list shows nothing.
		if (activeroster.moveToFirst()) {
			Time now = new Time();
			now.setToNow();
			
			// Passes the completed-places preference (default true) and the Classification/value
			// pair to the helper, so the rows are limited to this activity's classification.
			locations = helper.getAllDutyRosterLocationsFilterByPlaceOSD(active_rosterId, now, prefs.getBoolean("placeListShowCompletedPlaces", true), "Classification", active_classification);
			startManagingCursor(locations);	
		}
		adapter = new LocationAdapter(locations);
		setListAdapter(adapter);		
		deviceDetails = HeliosActivity.getDeviceId(getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (activeroster != null) activeroster.close();
        if (locations != null) locations.close();
        if (helper != null) helper.close();
       
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        // showVegaProcessList chooses the menu resource; with its default of false,
        // locationlist_options is used.
        if(!prefs.getBoolean("showVegaProcessList", false))
  
        	new MenuInflater(this).inflate(R.menu.locationlist_options, menu);
        	
        else
        
        	new MenuInflater(this).inflate(R.menu.vega_menu, menu);
        
        return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		if (item.getItemId() == R.id.map) {
			Intent showintent = new Intent(this,LocationMap.class);
	        showintent.putExtra("com.RenroVo.Helios._ROSTER_ID", active_rosterId);
	        startActivityForResult(showintent, SHOW_MAP_REQUEST);  
		} else
		if (item.getItemId() == R.id.locationListRefreshLocations) {
			// Looks up the current employee's employer id; if the employee row is missing,
			// matches[0] stays null and is still passed to the task.
			Cursor temp = helper.getEmployee(active_employeeId);
            String[] matches = new String[1];
            if (temp.moveToFirst()) {
	            matches[0] = helper.getEmployerID(temp); 
            }
			temp.close();	
         
            startRosterReceiveBackgroundTask(matches);
            result = super.onOptionsItemSelected(item);
		}  else if(item.getItemId() == R.id.locationListPrefs) {
				startActivity(new Intent(this, PreferencesUnlockScreen.class));
		}	else result = super.onOptionsItemSelected(item);
	    return (result);	     
	}
	
	/**
	 * Asks the user to confirm the tapped location by showing its address: OK calls
	 * finishLocationSelected and Cancel clears the selection. If the id has no row, no dialog
	 * appears, but selected_locationid keeps the id.
	 */
	private void startLocationSelected(long id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
	    selected_locationid = id;
        Cursor selectedLocationCursor = helper.getLocation(id);
	    if (selectedLocationCursor.moveToFirst()) {
	        String selectedLocationAddress = helper.getAddress(selectedLocationCursor);
	        builder.setTitle("Please confirm location").setMessage(selectedLocationAddress
	            )
					      .setNegativeButton("Cancel",
					          new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	cancelLocationSelected();
					            }
					          })
					      .setPositiveButton("OK",
					          new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int which) {
					        		finishLocationSelected();
					        	}
					          });
	        AlertDialog dialog = builder.create();
	        dialog.show();
	    } 
	    selectedLocationCursor.close();
	}
	
	private void cancelLocationSelected() {
	    selected_locationid = -1;
	}
	
	/**
	 * Marks the location Active in the database before returning its id to the caller with
	 * RESULT_OK and closing this screen.
	 */
	private void finishLocationSelected() {
		helper.updateLocationStatus(selected_locationid, "Active");
      	Intent returnIntent = new Intent();
        returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", selected_locationid);
        setResult(RESULT_OK, returnIntent);
        finish();
	}
	
	@Override
	public void onListItemClick(ListView list, View view, 
																int position, long id) {
		// With skipHomeScreen on, the choice goes through the confirmation dialog; otherwise it is
		// accepted at once.
		if (prefs.getBoolean("skipHomeScreen", false)) {
			startLocationSelected(id);
		} else {		
			selected_locationid = id;
			finishLocationSelected();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The map and details screens return a location id, and a valid one is passed straight on
		// to this activity's caller. A cancelled result or an id of -1 keeps the list open.
		if ((requestCode == SHOW_LOCATION_DETAILS_REQUEST) ||
			(requestCode == SHOW_MAP_REQUEST)) {
			if (resultCode == RESULT_OK) {
				final long id = intent.getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
				if (id != -1) {
			      	Intent returnIntent = new Intent();
			        returnIntent.putExtra("com.RenroVo.Helios._LOCATION_ID", id);
			        setResult(RESULT_OK, returnIntent);
			        finish();					
				}
			}
		}		
	}
	
	   /**
	    * Callback from the receive task. The spinner is hidden in every case; a result above zero
	    * means new data arrived, so the cursor is rebuilt with the same filters and the adapter is
	    * switched to it.
	    */
	   public void handleEmailReceiveTaskComplete(long result){
		   setProgressBarIndeterminateVisibility(false);	   
  		   if (result > 0)	{
  			   if (locations != null) {
  				   // Unmanaged first so the activity no longer requeries or closes this cursor
  				   // after it is closed here.
  				   stopManagingCursor(locations);
  				   locations.close();
  			   }
  			   
  			   Time now = new Time();
  		       now.setToNow();
  			   // The same query as onCreate, for this classification.
  			   locations = helper.getAllDutyRosterLocationsFilterByPlaceOSD(active_rosterId, now, prefs.getBoolean("placeListShowCompletedPlaces", true), "Classification", active_classification);
  		       startManagingCursor(locations);
  		       adapter.changeCursor(locations);
  		  	         
  		   }
	   }
	 	   
	   private EmployeeEmailReceiveTask makeEmployeeEmailReceiveTask() {
		   
		   // The IMEI and phone number come from the map built in onCreate, so this must run after
		   // onCreate.
		   return (new EmployeeEmailReceiveTask(getApplicationContext(), active_employeeId, this, prefs,
				   deviceDetails.get("com.RenroVo.Helios._KEY_IMEI_ID"), deviceDetails.get("com.RenroVo.Helios._KEY_PHONE_NUMBER")));     
	   }

	   
	   /**
	    * matches becomes the task's execute parameters; the spinner shown here is hidden again in
	    * handleEmailReceiveTaskComplete.
	    */
	   private void startRosterReceiveBackgroundTask(String[] matches) {
		   EmployeeEmailReceiveTask task = makeEmployeeEmailReceiveTask();
	       
	       task.execute(matches);
	      	Toast.makeText(this, "Looking for latest roster", Toast.LENGTH_LONG).show();	
	      	setProgressBarIndeterminateVisibility(true);
	   }
	   
	   /**
	    * Does two lookups: first the id of the detail name "Verification Type", then this
	    * location's value for that id. It falls back to "RV" when either row is missing; for
	    * example, with no such name row, nameid stays -1 and the second query never runs.
	    */
	   public static String getLocationVerificationType(EmployeeHelper helper, long locationid) {
			String verificationType = "RV";
			long nameid = -1;
			Cursor placeOSDNameCursor = helper.getPlaceOSDName("Verification Type");
			if (placeOSDNameCursor.moveToFirst()) {
				nameid = helper.getId(placeOSDNameCursor);
			} 
			placeOSDNameCursor.close();
			//Retrieve "Verification Type" from Place OSD to determine 'mode'
			if (nameid != -1) {				
				Cursor verificationTypeCursor = helper.getPlaceOSD(locationid, nameid);
				if (verificationTypeCursor.moveToFirst()) {
					verificationType = helper.getPlaceOSDValue(verificationTypeCursor);
				} 
				verificationTypeCursor.close();
			}
			return(verificationType);
		}
	   
	   /**
	    * Uses the same two-step lookup as getLocationVerificationType for "Product Name",
	    * defaulting to "Unknown".
	    */
	   public static String getLocationProductName(EmployeeHelper helper, long locationid) {
			String productname = "Unknown";
			long nameid = -1;
			Cursor placeOSDNameCursor = helper.getPlaceOSDName("Product Name");
			if (placeOSDNameCursor.moveToFirst()) {
				nameid = helper.getId(placeOSDNameCursor);
			} 
			placeOSDNameCursor.close();
			//Retrieve "Product Name" from Place OSD
			if (nameid != -1) {				
				Cursor productNameCursor = helper.getPlaceOSD(locationid, nameid);
				if (productNameCursor.moveToFirst()) {
					productname = helper.getPlaceOSDValue(productNameCursor);
				} 
				productNameCursor.close();
			}
			return(productname);
		}

    /**
     * Binds the locations cursor to list rows; each row keeps its LocationHolder as its tag, so
     * bindView only refills views that newView looked up once.
     */
    class LocationAdapter extends CursorAdapter {
		LocationAdapter(Cursor c) {
			super(getApplicationContext(), c);		
		}
			
		@Override
		public void bindView(View row, Context ctxt, 
	 												 Cursor c) {
			LocationHolder holder = (LocationHolder)row.getTag();
			holder.populateFrom(c, helper, prefs);
		}

		@Override
		public View newView(Context ctxt, Cursor c, 
												ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = null;
			// Layout precedence: showDocketNumber wins over showAppointmentTime, and the plain row
			// layout is used when neither is set.
			if(prefs.getBoolean("showDocketNumber", false))
				 row = inflater.inflate(R.layout.locationrow, parent, false);
			else if (prefs.getBoolean("showAppointmentTime", false))
				 row = inflater.inflate(R.layout.policyrow, parent, false);
			else
				row = inflater.inflate(R.layout.row, parent, false);
			
			LocationHolder holder = new LocationHolder(row, prefs);     
			row.setTag(holder);     
			
			return(row);
		}
   }
    
    /**
     * Caches one row's views; which fields are non-null depends on the inflated layout and the
     * preferences read in the constructor.
     */
    static class LocationHolder {
	        private TextView name = null;   
	        private TextView address = null;
	        private ImageView icon = null;
			private TextView docketno = null;
			private TextView appointmentTime = null;
	        
	            
	        /**
	         * appointmentTime and docketno may be null, depending on which layout was inflated.
	         */
	        LocationHolder(View row, SharedPreferences      prefs) {
			      name = (TextView)row.findViewById(R.id.title);
			      address = (TextView)row.findViewById(R.id.address);
			      appointmentTime = (TextView)row.findViewById(R.id.apptime);
			      	
			      // With placeListShowFullAddress set, the address may wrap to two lines.
			      if(prefs.getBoolean("placeListShowFullAddress", false))  	  
			      	address.setMaxLines(2);
			      icon = (ImageView)row.findViewById(R.id.icon);
			      // docketno is looked up only under this preference; populateFrom shows the
			      // docket only in rows that have it.
			      if(prefs.getBoolean("showDocketNumber", false))  
			    	  docketno = (TextView)row.findViewById(R.id.docketnumber);
	        }
	            
	        void populateFrom(Cursor c, 
	        		                       EmployeeHelper helper, 
	        		                       SharedPreferences      prefs) {
	        	
	        	// placeListFormat picks the title: the default placeLocationID shows the employer
	        	// id, and any other value shows the name.
	        	String value = prefs.getString("placeListFormat", "placeLocationID");

				String appttime="";
				if (prefs.getBoolean("showAppointmentTime", false) && appointmentTime != null)
				{
					// The value is read as epoch milliseconds. A non-numeric value makes
					// Long.parseLong throw NumberFormatException; a missing one leaves the view as
					// it was.
					appttime = helper.getPlaceOSDValue(helper.getId(c), "Appointment Time");
					String myFormat = "MMM dd,yyyy HH:mm";
					SimpleDateFormat formatter = new SimpleDateFormat(myFormat);
					Calendar calendar = Calendar.getInstance();
					if (appttime != null) {
						calendar.setTimeInMillis(Long.parseLong(appttime));

						String formattedTime = formatter.format(calendar.getTime());
						appointmentTime.setText(formattedTime);
					}
				}

	        	if (value.equalsIgnoreCase("placeLocationID")) {
	        		name.setText(helper.getLocationEmployerId(c));
	        	} else {
	        		name.setText(helper.getName(c));
	        	} 
	        	 
	        	address.setText(helper.getAddress(c));
				if (prefs.getBoolean("showAppointmentTime", false))
				{

				}
				// The docket shows the mobile number when showRetentionScreen is on (its default),
				// otherwise the employer id.
				if (docketno != null)
				{
					if(prefs.getBoolean("showRetentionScreen", true))
						docketno.setText(helper.getLocationMobile(c));
					else
						docketno.setText(helper.getLocationEmployerId(c));

				}

	        	// A "BV" verification type switches the row to office icons; this costs two extra
	        	// queries for every bound row.
	        	boolean switchPlaceIcon = false;
	        	if (VodaRetentionLocationList.getLocationVerificationType(helper,
              		  helper.getId(c)).equalsIgnoreCase("BV")) {
					switchPlaceIcon = true;
				}
	        	
				// A place counts as done when it has at least one check-in and its status is not
				// Assigned. Done places get doneoffice or donehome under showChangedColorCode
				// (default true), or notdonehome without it. Other places get office for BV and
				// notdonehome otherwise.
				if (helper.getLocationTotalCheckinCount(c) > 0 && 
						!helper.getLocationStatus(c).equalsIgnoreCase("Assigned")){
					if(prefs.getBoolean("showChangedColorCode", true))
						if (switchPlaceIcon) {
							icon.setImageResource(R.drawable.doneoffice);
						} else
						icon.setImageResource(R.drawable.donehome);
					else
						if(!prefs.getBoolean("showChangedColorCode", true))
							icon.setImageResource(R.drawable.notdonehome);
					
				}
				
				else				
					if (switchPlaceIcon) {
						icon.setImageResource(R.drawable.office);
					} else {
						
						icon.setImageResource(R.drawable.notdonehome);
						
					}
	    }


	}
}

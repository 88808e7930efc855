/*
 * Lists the things stored for one location, showing one row per docket number, and runs the flow
 * for adding new things by QR scan or by manual forms. onCreate reads the location id from the
 * intent, opens the things cursor through EmployeeHelper and turns it into thingArray, which
 * MuditaThingAdapter shares by reference and draws through ThingHolder. Adding starts a scan
 * (request 2) or a form (request 6, or 8 for the type-3 detail screen). onActivityResult routes
 * each reply: scans are parsed, cancelled scans lead to the bulk-done or manual-entry dialogs, and
 * finished forms reload the cursor and rebuild the rows. When the displaythinglist preference is
 * false, adding starts at once on create and the activity finishes after the first result comes
 * back.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.RenroVo.Chitrgupt.RenroVoAPIThing;
import com.RenroVo.Chitrgupt.RenroVoOSD;
import com.RenroVo.Chitrgupt.RenroVoOrganization;
import com.RenroVo.Chitrgupt.RenroVoService;
import com.RenroVo.Chitrgupt.RenroVoThing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.UUID;

public  class MuditaThingList extends ListActivity {
	
	public static final int SIGNATURE_ACTIVITY = 1;
	SharedPreferences prefs = null;

	EmployeeHelper helper = null;
	
	/**
	 * Cursor over this location's things; handleThingsUpdated swaps it for a fresh query, so each
	 * old cursor is unmanaged and closed before it is replaced.
	 */
	Cursor things = null;
	MuditaThingAdapter adapter = null;
	/**
	 * Static, so it is shared across instances and keeps the previous value when onCreate finds no
	 * location row; it stays "Unknown" until one is found.
	 */
	static String locationEmployerId = "Unknown";
	/**
	 * Stays -1 when the starting intent carries no location id extra.
	 */
	private long active_locationId = -1;
	/**
	 * The adapter holds this same list object, so it is refilled in place (clear, addAll, add) and
	 * never reassigned.
	 */
	ArrayList<RenroVoThing> thingArray = new ArrayList<RenroVoThing>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.things);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		active_locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID",-1);
		
		helper = new EmployeeHelper(getApplicationContext());
		
		things=helper.getAllLocationThings(active_locationId);			
		
		// With the list display turned off, the add flow starts straight away, and
		// onActivityResult then finishes the activity.
		if(!prefs.getBoolean("displaythinglist", true)==true) {
			addThingDetails();
		}
		
		//get locationemployerId
		Cursor activeLocationCursor = helper.getLocation(active_locationId);

		
        if (activeLocationCursor.moveToFirst()) {
            locationEmployerId = helper.getLocationEmployerId(activeLocationCursor);
        }
        activeLocationCursor.close();

		startManagingCursor(things);
		
		updateDocketRepresentativeThingArray();
		adapter = new MuditaThingAdapter();
		setListAdapter(adapter);

	}

	
	private void updateDocketRepresentativeThingArray() {
		// Keyed by docket number, so a later row with the same docket number replaces an earlier
		// one: rows with docket numbers A, B, A give two entries, and the second A wins. A null
		// docket number counts as one key too, and the final row order follows HashMap iteration,
		// not cursor order.
		HashMap<String,RenroVoThing>  docketNoHashTable = new HashMap<String,RenroVoThing>();
		// Cleared rather than replaced so the adapter, which holds this list, sees the rebuilt
		// rows.
		thingArray.clear();
		if (things.moveToFirst()) {
	        while (things.isAfterLast() == false) {
	        	
	        	//generate Array of RenroVoThing objects to be diaplayed.
	        	RenroVoThing rmcthing = new RenroVoThing(helper.getUUID(things),null,null);
	        	ArrayList<RenroVoService> serviceArray = new ArrayList<RenroVoService>();
	        	// Every thing built here gets the same fixed service id, shared by all three of
	        	// its OSD entries.
	        	serviceArray.add(new RenroVoService(UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a"), null, null));
	        	ArrayList<RenroVoOSD> osdArray = new ArrayList<RenroVoOSD>();
	        	HashSet<ChitrguptUtilities.RMCOBJECT> rmcobjects = new HashSet<ChitrguptUtilities.RMCOBJECT>();
	        	rmcobjects.add(ChitrguptUtilities.RMCOBJECT.RMCTHING);
	        	
	        	// Each OSD value is read separately by the row's id, giving three lookups per
	        	// cursor row.
	        	String docketNo = helper.getThingOSDValue(helper.getId(things),"Docket No.");
	        	osdArray.add(new RenroVoOSD("Docket No.",docketNo,rmcobjects,serviceArray));
	        	
	        	String quantityOSDValue = helper.getThingOSDValue(helper.getId(things),"Quantity");
	        	osdArray.add(new RenroVoOSD("Quantity",quantityOSDValue,rmcobjects, serviceArray));
	        	
	        	String destinationOSDValue = helper.getThingOSDValue(helper.getId(things), "Destination");
	        	osdArray.add(new RenroVoOSD("Destination",destinationOSDValue, rmcobjects, serviceArray));
	        	
	        	ArrayList<RenroVoOrganization> orgArray = new ArrayList<RenroVoOrganization>();
	        	// A new random organization id is made on every rebuild, so these ids differ
	        	// between refreshes.
	        	orgArray.add(new RenroVoOrganization(UUID.randomUUID(), null, null, null, null, serviceArray, osdArray));
	        	
	        	rmcthing.setOrganizationArray(orgArray);
	        	
	        	docketNoHashTable.put(docketNo, rmcthing);
	        	
	            things.moveToNext();
	        }
		}
		
		thingArray.addAll(docketNoHashTable.values());		
	}

	
private void startThingQRCodeScanning() {
    // Request code 2 is what sends the result into the scan branches of onActivityResult.
    startActivityForResult(HeliosActivity.createQRCodeScanningIntent(), 2);
}
		
	private void addThingDetails() {

		// Scanning is the default; manual entry is used only when scanthingdetails is set to
		// false.
		if(prefs.getBoolean("scanthingdetails", true)==true) {
			startThingQRCodeScanning();
		}
		else {
			finishManualThingDetailEntry();
		}
		
		
	}

	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes whichever cursor is current, since handleThingsUpdated may have replaced the one
		// opened in onCreate.
		things.close();
		helper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=new MenuInflater(this);
		
		inflater.inflate(R.menu.thinglist_options, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId()==R.id.thingsListAddThing) {

			addThingDetails();
		}
        else if (item.getItemId()==R.id.thingPrint) 
		{
            Intent i = new Intent(this,PrintList.class);
            i.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
            
        	// Print and sign both use request code 8, which onActivityResult treats as a plain
        	// cursor reload on RESULT_OK.
        	startActivityForResult(i,8);
		}
		
		else if (item.getItemId()== R.id.thingSign) {
			Intent intent = new Intent(this,CaptureSignature.class);
			intent.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
		
			startActivityForResult(intent,8);

			// The sign item is also passed to the superclass, and its return value becomes the
			// result.
			handled = super.onOptionsItemSelected(item);
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return(handled);

}

@Override
public void onListItemClick(ListView list, View view, int position, long id) {
}

/**
 * Only type "thing" is handled. Any exception from parsing or the follow-up is logged and shown
 * in a toast, and the scan is dropped. A thing that is not initialized is ignored.
 */
private void parseScannedJSONContentsAndExecute(String type, String thingJSONContents) {
    try {
        if (type.equals("thing")) {
        	RenroVoAPIThing apiThing = RenroVoAPIThing.convertFromJSON(thingJSONContents);
        	RenroVoThing rmcThing = new RenroVoThing(apiThing);
        	if (rmcThing.getInitialized()) {

        		// The new row is not announced to the adapter here; on a RESULT_OK scan,
        		// handleThingsUpdated notifies it right after this method returns.
        		if (thingArray!=null) {
        			thingArray.add(rmcThing);
        		}
        		
        		// In bulk mode the thing is not passed to handleThingDetailsParsed; the scanner
        		// reopens at once, and a later cancelled scan ends the loop through
        		// startDoneQRCodeBulkScanning.
        		if (prefs.getBoolean("thingListDoBulkQRCodeScanning",false)) {
        			startThingQRCodeScanning();
        		}
        		else {
        			// Stores the parsed thing for this location and returns the row id that the
        			// detail screen is opened with.
        			long thingId = HeliosActivity.handleThingDetailsParsed(helper, getApplicationContext(), rmcThing, active_locationId);

	                Intent i = new Intent(getApplicationContext(), ThingDetailType2.class);
	                i.putExtra("com.RenroVo.Helios._THING_ID", thingId);
	                
	            	startActivityForResult(i,8);
        		}
                
        	}

        	
        }
    }
    catch(Exception ex) {
        //show a user log message
        Log.e(getClass().getSimpleName(), "Error parsing JSON contents: " + thingJSONContents + " Error msg is :"+ex.getMessage());
        Toast.makeText(getApplicationContext(), "The scanned thing could not be read", Toast.LENGTH_LONG).show();
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode,
		Intent intent) {

	// finish() does not return early, so the request handling below still runs for this same
	// result.
	if (prefs.getBoolean("displaythinglist", true)==true) {
	} else {
    setResult(Activity.RESULT_OK);
	    finish();
	}
		
	// Manual entry forms (code 6) reload the cursor and rebuild the rows from it whatever their
	// result code.
	if (requestCode == 6) {
		handleThingsUpdated(intent);
		updateDocketRepresentativeThingArray();
		adapter.notifyDataSetChanged();
	}
	
	// Any OK result (scan, form, print or sign) reloads the cursor; handleThingsUpdated does not
	// read the intent.
	if (resultCode == Activity.RESULT_OK) {

		if (requestCode == 2) {
			// The scanner returns its text in SCAN_RESULT, which is then parsed as a JSON thing.
			String jsonparsed_scan_results = intent.getStringExtra("SCAN_RESULT");
			
			parseScannedJSONContentsAndExecute("thing", jsonparsed_scan_results);						

			
		}
		
		handleThingsUpdated(intent);
	}
	else if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) { //no results from thing description scan
		if (prefs.getBoolean("thingListDoBulkQRCodeScanning",false)) {
			startDoneQRCodeBulkScanning();
		}
		else {
			startManualThingDetailEntry();
		}
	}
}

private void startDoneQRCodeBulkScanning() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // "No" reopens the scanner for another thing; "Yes" only closes the dialog, which ends the
    // scan loop.
    builder.setTitle("Done scanning thing details?")
	.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        startThingQRCodeScanning();
	    }
	})
	.setPositiveButton("Yes",new DialogInterface.OnClickListener(){

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        //do nothing
	    }
	});

	AlertDialog dialog = builder.create();
	dialog.show();
}

private void startManualThingDetailEntry() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // "No" has no listener, so it just dismisses the dialog without opening a form.
    builder.setTitle("Enter thing details manually ?")
	.setNegativeButton("No",null)
	.setPositiveButton("Yes",new DialogInterface.OnClickListener(){

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        finishManualThingDetailEntry();
	    }
	});

	AlertDialog dialog = builder.create();
	dialog.show();
}

private void finishManualThingDetailEntry() {
	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	// Defaults to thingtype1; a value matching none of the three types opens no screen.
	String value=prefs.getString("selectthingtype","thingtype1");
	
	if (value.equalsIgnoreCase("thingtype1")==true) {
		Intent i = new Intent(this,AddThingDetails.class);
		i.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
		startActivityForResult(i,6);
	}
	else if (value.equalsIgnoreCase("thingtype2")==true){
		Intent i = new Intent(this,AddThingDetailsType2.class);
		i.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
		startActivityForResult(i,6);
	}
	else if (value.equalsIgnoreCase("thingtype3")==true) {
		Intent i = new Intent(getApplicationContext(),ThingDetailType3.class);
		i.putExtra("com.RenroVo.Helios._LOCATION_ID", active_locationId);
		// The type-3 screen edits the first thing in the cursor; moving the cursor here does no
		// harm because the row rebuild always starts from moveToFirst.
		if (things.moveToFirst() == false) {
			Toast.makeText(getApplicationContext(), "No things associated with this location, please enter details manually", Toast.LENGTH_LONG).show();
		}
		else {
			i.putExtra("com.RenroVo.Helios._THING_ID", helper.getId(things));
			startActivityForResult(i,8);
		}
	}
}

/**
 * Only the cursor is reloaded; thingArray keeps its rows, so notifyDataSetChanged redraws the list
 * from them. Unmanaging before close keeps the activity from using the closed cursor later.
 */
private void handleThingsUpdated(Intent intent) {
	stopManagingCursor(things);
	things.close();
	
	things=helper.getAllLocationThings(active_locationId);
	startManagingCursor(things);

    adapter.notifyDataSetChanged();
}
	
	
	
	class MuditaThingAdapter extends ArrayAdapter<RenroVoThing> {
		public MuditaThingAdapter() {
			super(getApplicationContext(),R.layout.row,thingArray);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// a fresh row is inflated for every position
			View row=getLayoutInflater().inflate(R.layout.muditathings, parent, false);
			// The holder is stored as the row's tag, but getView does not read it back.
			ThingHolder holder=new ThingHolder(row,prefs);
			row.setTag(holder);

			holder.populateFrom(thingArray.get(position),prefs);
			return(row);
		}
		
	}
	
	static class ThingHolder {
		private TextView muditaDocketno = null;
		private TextView muditaDestination = null;
		private TextView docketno = null;
		private ImageView icon = null;
		private TextView quantityofDockets = null;
		
		ThingHolder(View row,SharedPreferences prefs) {
			muditaDocketno=(TextView)row.findViewById(R.id.muditadocketno);
			muditaDestination=(TextView)row.findViewById(R.id.muditadestination);
			// The docket number view is looked up only when showDocketNumber is true, and is null
			// otherwise.
			if (prefs.getBoolean("showDocketNumber", false)==true) {
				docketno=(TextView)row.findViewById(R.id.docketnumber);
			}
			icon=(ImageView)row.findViewById(R.id.icon);
			quantityofDockets=(TextView)row.findViewById(R.id.quantityofdockets);
		}

		void populateFrom(RenroVoThing rmcThing,SharedPreferences prefs) {

			
			// Only the first organization's OSD list is read, with names matched
			// case-insensitively; any view whose OSD is missing keeps its text from the layout.
			if (rmcThing!=null && rmcThing.getOrganizationArray().get(0) != null && rmcThing.getOrganizationArray().get(0).getOSDArray() != null) {
                for (RenroVoOSD rmcOSD : rmcThing.getOrganizationArray().get(0).getOSDArray()) {
                    if (rmcOSD.getName().equalsIgnoreCase("Docket No.")) {
                        muditaDocketno.setText(rmcOSD.getValue());
                    }
                    else if (rmcOSD.getName().equalsIgnoreCase("Quantity")) {
                    	quantityofDockets.setText(rmcOSD.getValue());
                    }
                    else if (rmcOSD.getName().equalsIgnoreCase("Destination")) {
                    	muditaDestination.setText(rmcOSD.getValue());
                    }

                }
			}
			// Every row gets the same icon, whatever its data.
			icon.setImageResource(R.drawable.donething);
		}
		

	}
}

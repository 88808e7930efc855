/*
 * Shows one thing's details and records check-ins against it. onCreate reads the location and
 * thing ids from the launching intent, fills the fields from the EmployeeHelper thing row and its
 * named values, and builds a per-thing photo directory from the thing's UUID. The picture button
 * launches the camera with request code 4, and onActivityResult then calls doCheckin with that
 * photo, adds one to the stored check-in count and closes the screen. The check-in button calls
 * doCheckin without waiting for a photo, the count button opens a gallery on the photo directory,
 * and a menu item prints the thing as a QR code on a bonded Bluetooth printer.
 */
package com.RenroVo.Helios;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoAPIThing;
import com.RenroVo.Chitrgupt.RenroVoThing;
import com.RenroVo.GoodcomPrtLib.PRTAndroidPrint;
import com.RenroVo.Helios.HeliosWakeupService.HeliosWakeupService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public class ThingDetailType2 extends Activity{
	/**
	 * Read from the launching intent, with -1 when the extra is absent.
	 */
	long locationid = -1;
	/**
	 * Set from the thing row in onCreate; newpath is built from it, so it has to be read before
	 * that path is made.
	 */
	UUID thingUUID = null;
	TextView thingName = null;
	TextView docketno	= null;
	TextView bookingdate= null;
	TextView qty		= null;
	TextView weight		= null;
	TextView mode		= null;
	TextView shipper	= null;
	TextView destination= null;
	Button noofcheckins = null;
	TextView thingDescription = null;
	
	/**
	 * Per-thing photo directory; the camera writes into it and the gallery screen is given it.
	 */
	File newpath;
	/**
	 * File the camera writes to. It is set on the picture press, cleared after the result or a
	 * cancel, and doCheckin records its path only while it is set.
	 */
	File photo;
	private Uri photoUri;
	String photoname;
	 
	ImageButton pictureLogButton = null;
	ImageButton checkinButton = null;
	long active_checkinid = -1;
	long thingId = -1;
	/**
	 * One random UUID per picture press, used both as the photo file name and as the check-in's
	 * UUID, so the two share an identifier.
	 */
	UUID checkinUUID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, and printing later shows this
	    // indeterminate progress indicator.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.thing_detail_type2);
	    
	    docketno = (TextView)findViewById(R.id.docketno);
	    bookingdate = (TextView)findViewById(R.id.bookingdate);
	    qty = (TextView)findViewById(R.id.qty);
	    weight = (TextView)findViewById(R.id.weight);
	    mode = (TextView)findViewById(R.id.mode);
	    shipper = (TextView)findViewById(R.id.shipper);
	    destination = (TextView)findViewById(R.id.destination);
	    thingName = (TextView)findViewById(R.id.thingDetailType2Name);
	    thingDescription = (TextView)findViewById(R.id.thingDetailType2Description);
	    
	    noofcheckins = (Button) findViewById(R.id.noofcheckinsintype2);
	    	    
	    pictureLogButton = (ImageButton) findViewById(R.id.thingDetailType2Picture);
	    pictureLogButton.setOnClickListener(onPictureLogButtonPressed);
	    
	    checkinButton = (ImageButton) findViewById(R.id.thingDetailType2Checkin);
	    checkinButton.setOnClickListener(onCheckinButtonPressed);
	    noofcheckins.setOnClickListener(onCheckinCountButtonPressed);
	    
		EmployeeHelper helper = new EmployeeHelper(this.getApplicationContext());
		
		locationid = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
		thingId = getIntent().getLongExtra("com.RenroVo.Helios._THING_ID", -1);
	    Cursor things = helper.getThing(thingId);
		// If no row matches thingId, the fields stay blank and thingUUID stays null.
		if(things.moveToFirst()) {
			noofcheckins.setText(Long.toString(helper.getTotalCheckinCount(things)));
			thingName.setText(helper.getName(things));
			thingDescription.setText(helper.getDescription(things));
			// Each detail is looked up by its label text, so these strings must match the stored
			// value names exactly.
			docketno.setText(helper.getThingOSDValue(thingId, "Docket No."));
			bookingdate.setText(helper.getThingOSDValue(thingId, "Booking Date"));
			qty.setText(helper.getThingOSDValue(thingId, "Quantity"));
			weight.setText(helper.getThingOSDValue(thingId, "Weight"));
			mode.setText(helper.getThingOSDValue(thingId, "Mode"));
			shipper.setText(helper.getThingOSDValue(thingId, "Shipper"));
			destination.setText(helper.getThingOSDValue(thingId, "Destination"));
			thingUUID = helper.getUUID(things);
		}
		things.close();
		// mkdirs also creates any missing parent directories; its result is not checked.
		newpath = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.RenroVo.Helios/checkin/thing/"+thingUUID+"/");
		newpath.mkdirs();
		helper.close();
	}
	
	/**
	 * Gets the active employee, the active duty roster (which may be newly created), the roster's
	 * active location and the latest transient location. It then creates a "Completed" check-in
	 * tied to thingId with the current photo path, adds address, place type and version values to
	 * it, and returns the new id, also keeping it in active_checkinid.
	 */
	private long doCheckin(EmployeeHelper helper){
		long active_employeeid = HeliosWakeupService.getActiveEmployeeid(helper);
		long active_dutyrosterid = HeliosActivity.maybeMakeANewActiveDutyRoster(this.getApplicationContext(), helper,false);
		EmployeeDutyLocation active_location = HeliosActivity.getActiveLocation(helper, active_dutyrosterid);
		EmployeeDutyLocation transientLocation = HeliosWakeupService.getLatestTransientLocation(helper);
		active_checkinid = HeliosActivity.createCheckin(
				checkinUUID,getApplicationContext()
				,helper,
				active_location,active_dutyrosterid,
				active_employeeid,active_location.getDutyLocation(),transientLocation.getDutyLocation()
				,"Completed"
				,photo == null ? null : photo.getPath()
				,thingId);
		// The address comes from the transient location, while the check-in's main location is the
		// roster's active location.
		helper.insertOrUpdateCheckinOSDValue(active_checkinid, "Location Address",transientLocation.getDutyLocationAddress());
		helper.insertOrUpdateCheckinOSDValue(active_checkinid, "Place Type", "Non-Transient");
		String versioncodenname = HeliosActivity.getVersionPackageName(getApplicationContext());
		Log.i("VC IN wakeupservice",versioncodenname);
		if(versioncodenname != null)
			helper.insertOrUpdateCheckinOSDValue(active_checkinid, "Version Code & Name", versioncodenname);
		return active_checkinid;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		EmployeeHelper helper;
		if (resultCode == RESULT_OK) 
		{
			// Code 4 is the request code the picture button uses for the camera.
			if (requestCode == 4)
			{
				helper = new EmployeeHelper(this.getApplicationContext());
			    // Runs before photo is cleared so that the check-in records the photo path.
			    active_checkinid = doCheckin(helper);
				String[] paths = {photo.getPath()};
				// Scanning the new file makes it visible to the media store and gallery apps.
				MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
				photo = null;
				Log.i(this.getClass().getSimpleName() + ":onActivityResult","thingId = "+thingId);
			    Cursor things = helper.getThing(thingId);
			    // The count is read from the thing row and written back plus one: a stored 3
			    // becomes 4 on both the row and the button. A missing row starts from 0, giving 1.
			    long totalCheckinCount = 0;
				if(things.moveToFirst()) {
					totalCheckinCount = helper.getTotalCheckinCount(things);
					Log.i(this.getClass().getSimpleName() + ":onActivityResult","totalCheckinCount = "+totalCheckinCount);
				}
				things.close();
				totalCheckinCount++;
				Log.i(this.getClass().getSimpleName() + ":onActivityResult","totalCheckinCount = "+totalCheckinCount);
				helper.updateThingTotalCheckinCount(thingId, totalCheckinCount);
				noofcheckins.setText(Long.toString(totalCheckinCount));
				helper.close();
			}

				// Any RESULT_OK result closes the screen with RESULT_OK. A cancelled camera leaves
				// it open, with no photo for the next check-in.
				setResult(RESULT_OK);
				finish();
		}
		else if (requestCode == 4)
		{
			// A cancelled or failed capture discards the pending file and UUID, so the next
			// picture press starts fresh.
			photo = null;
			checkinUUID = null;
		}
	}
	
	private OnClickListener onPictureLogButtonPressed = new OnClickListener(){
		@Override
	    public void onClick(View v) {
			// The photo becomes "<uuid>.jpg" inside newpath.
			checkinUUID = UUID.randomUUID();
			photoname=checkinUUID.toString()+".jpg";
			photo = new File(newpath,photoname);
			photoUri = Uri.fromFile(photo);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image to this file, which
			// onActivityResult then uses.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent,4);
	    }
	};
	
	private OnClickListener onCheckinCountButtonPressed = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The gallery is pointed at this thing's photo directory.
			Intent intent = new Intent(getApplicationContext(),AndroidCustomGalleryActivity.class);
			intent.putExtra("com.RenroVo.Helios._PHOTO_STORE_PATH", newpath);
			startActivity(intent);
		}	
	};

    private OnClickListener onCheckinButtonPressed = new OnClickListener(){
		@Override
	    public void onClick(View v) {
			// Checks in straight away; photo is normally null here, so no picture path is
			// recorded.
			EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
			doCheckin(helper);
			helper.close();
	        setResult(RESULT_OK);
	        finish();
	    }
	};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The options menu holds the QR print item handled in onOptionsItemSelected.
       MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.thing_detailt_type2_options, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.thingDetailPrintQRCode:
				// Printing runs synchronously on the UI thread, so "Done !" appears after
				// printThingDetailQRCode returns, whether or not anything printed.
				Toast.makeText(getApplicationContext(), "About to print QR Code", Toast.LENGTH_SHORT).show();
				printThingDetailQRCode();
				Toast.makeText(getApplicationContext(), "Done !", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Initialises the printer library and looks for a bonded device named "MPT58", ignoring case.
     * It connects to the first match by its list position and prints a QR code of the thing only
     * if the status query returns 0. Any exception is logged and hides the progress indicator.
     */
    private void printThingDetailQRCode(){
    	try {
	    	PRTAndroidPrint mobilePrint = new PRTAndroidPrint();
	    	int barcodeWidth = 4;
	    	int barcodeHeight = 5;
	    	int barcodeBase = 0;

	    	Log.i("printThingDetailQRCode()","About to call InitLib()");
	    	boolean bRes = mobilePrint.PRTInitLib();
	    	Log.i("printThingDetailQRCode()","InitLib() completed, bRes is "+bRes);
	    	setProgressBarIndeterminateVisibility(true);
	    	Log.i("printThingDetailQRCode()","Starting bluetooth init delay... ");
	    	// The delay runs on its own thread and does not hold up this method
        	new Thread() {
            	public void run() {
                	try {
                		Thread.sleep(10000);
	                } catch (InterruptedException e) {
	                    	Log.i("printThingDetailQRCode()","Caught exception... ");
	                }   
                }  
        	}.start();
	    	
	    	if(bRes){
	    		ArrayList<String> strList = mobilePrint.PRTGetBondedDevices();
			  	Log.i("printThingDetailQRCode()","strList is "+strList);
			   	boolean connected = false;
			   	if(strList != null){
				   	// index tracks the position in strList, because PRTConnectDevice takes the
				   	// list together with an index.
				   	int index = 0;
				   	for (String strName: strList){
						if (strName.equalsIgnoreCase("MPT58")){
							Log.i("printThingDetailQRCode()","About to connect to "+strName+" index:"+index);
							connected = mobilePrint.PRTConnectDevice(strList,index);
							Log.i("printThingDetailQRCode()","connected = "+connected);
							break;
						}
						index++;
				   	}
				}
			   	if(connected){
					int printerStatus = mobilePrint.PRTQueryPrinterStatus();
					// On any other status the connection is closed without printing.
					if(printerStatus == 0)
					{
						Log.i("printThingDetailQRCode()","Calling reset ");
						mobilePrint.PRTReset();
		    			mobilePrint.PRTFeedLines(20);
			        	// The QR payload is the thing's UUID plus the name and description
			        	// currently shown, turned into JSON and then URL-encoded.
			        	String URLEscapedJSON = URLEncoder.encode(RenroVoAPIThing.convertToJSON(
			        	(new RenroVoThing(thingUUID,thingName.getText().toString(),
			        	thingDescription.getText().toString())).toAPIObject()));
			        	Log.i("printThingDetailQRCode()","About to call printBarCode2 with string "+URLEscapedJSON);
			        	mobilePrint.PRTPrintBarcode2(0.0, 0.0, barcodeWidth, barcodeHeight, barcodeBase, URLEscapedJSON);
		    			mobilePrint.PRTFeedLines(40);
					}
		        	mobilePrint.PRTCloseConnect();
			   	}
		    	// The library is freed only when PRTInitLib succeeded.
		    	mobilePrint.PRTFreeLib(true);
			}
			setProgressBarIndeterminateVisibility(false);
    	}
		catch(Exception e)
		{
			setProgressBarIndeterminateVisibility(false);
			Log.e("printThingDetailQRCode()","" + e.getMessage());
		}
    }

}

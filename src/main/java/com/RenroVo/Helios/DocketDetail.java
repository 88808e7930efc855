/*
 * Shows one docket's details, copied from the launching intent's extras into read-only fields next
 * to today's date, and lets the user close the screen with an OK result. Its print button starts
 * an AsyncTask that fetches a JSON reply for the docket number over HTTP, decodes a Base64 PDF
 * from it, writes it to external storage and hands that file to a print intent. The pre-execute
 * step shows a blocking progress dialog on the UI thread, and the background step does all the
 * network and file work. The post-execute step dismisses the dialog and either launches printing
 * or toasts the stored exception.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class that displays a screen consisting of Docket details.
 */

public class DocketDetail extends Activity 
{
	String osdName=null;
	//Employee Details
	EditText DocketNoField = null;
	EditText QuantityField= null;	
	EditText ThingWtField =null;	
	EditText DestField =null;
	EditText ShipperField =null;
	EditText ModeField =null;
	EditText ThingDate =null;
	/**
	 * Kept as a field so the print button's listener can pass the same docket number to the
	 * background task.
	 */
	String DocketNumber;
	Button printButton,okButton;
	
    /**
     * The views must be looked up after setContentView, because findViewById searches the layout
     * that call inflates.
     */
    protected void onCreate(Bundle savedInstanceState) 
    {
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.main_helios_test);               
	        //Employee Details View(editText) 
	        DocketNoField=(EditText) findViewById(R.id.ThingDetailsDocketNoEdittext_id);
	        QuantityField=(EditText) findViewById(R.id.ThingDetailsqtyEdittext_id);	
	        ThingWtField=(EditText) findViewById(R.id.ThingDetailsWeightEdittext_id);
	        DestField =(EditText) findViewById(R.id.ThingDetailDestinationEdittext_id);	        
	        ShipperField =(EditText) findViewById(R.id.ThingDetailShipperEdittext_id);
	        ModeField =(EditText) findViewById(R.id.ThingDetailModeEdittext_id); 
	        ThingDate =(EditText) findViewById(R.id.ThingDetailsDateEdittext_id);
	        //Setting the list fields not editable
	        DocketNoField.setKeyListener(null);
	        QuantityField.setKeyListener(null);	
	        ThingWtField.setKeyListener(null);
	        DestField.setKeyListener(null);        
	        ShipperField.setKeyListener(null);
	        // ThingDate is left out of this list, so the date field stays editable.
	        ModeField.setKeyListener(null);
	        //Get the intent and fetch the values and set it
	        Intent intent =getIntent();	        
	        // Each getStringExtra returns null when its key is absent, and setText then shows an
	        // empty field.
	        DocketNumber=intent.getStringExtra("DocketNo");	        
	        String Quantity=intent.getStringExtra("Qty");
	        String ThningWt=intent.getStringExtra("ThngWt");
	        String Dest = intent.getStringExtra("Dest");
	        String Shipper=intent.getStringExtra("shipper");
	        String Mode=intent.getStringExtra("Mode");	        
	        Time now = new Time();
	        now.setToNow();
	        // Time.format follows strftime, so this gives a two-digit day, month and year
	        // separated by slashes.
	        String TodaysDate=now.format("%d/%m/%y");        
	        ThingDate.setText(TodaysDate);
	        DocketNoField.setText(DocketNumber);
	        QuantityField.setText(Quantity);	        
	        ThingWtField.setText(ThningWt);
	        DestField.setText(Dest);
	        ShipperField.setText(Shipper);
	        ModeField.setText(Mode);
	        
	        //Assign Button ID to Buttons
	        okButton = (Button) findViewById(R.id.addThingDetailsType2Ok);         
            okButton.setOnClickListener(new View.OnClickListener()
            {
            	public void onClick(View v) 
            	{
            		// The intent is empty, so the caller only learns RESULT_OK and gets no data.
            		Intent intent = new Intent();            		
            	    setResult(RESULT_OK, intent);
            	    finish();         		
            	}
            });
            
            printButton=(Button) findViewById(R.id.addThingPrint);
            // GONE hides the button and also removes it from the layout, but the listener below is
            // still attached.
            printButton.setVisibility(View.GONE);
			printButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					PerformBackgroundtask task=new PerformBackgroundtask();					
					task.execute(DocketNumber);
				}
			});
			
    }
    
    class PerformBackgroundtask extends AsyncTask<String, Void,Boolean> 
    {		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog progressDialog;
		/**
		 * Written by doInBackground and read by onPostExecute to build the print URI.
		 */
		File pdf;
		/**
		 * Holds the failure behind a false result. Every false return in doInBackground sets it
		 * first, so onPostExecute can read its class and message.
		 */
		Exception e;
		@Override
		protected Boolean doInBackground(String... params) 
		{		
			 // The docket number is URL-encoded into the query string.
			 String url ="https://script.google.com/a/macros/example-domain.example/s/SCRIPT_ID_PLACEHOLDER/exec?docketNo="+ Uri.encode(params[0]);
			 ChitrguptUtilities.init();				  
			 DefaultHttpClient client = new DefaultHttpClient();
			 HttpGet getMethod = new HttpGet(url);
			 ResponseHandler<String> responseHandler = new BasicResponseHandler();
			 String responseBody;
			 try{
				 // BasicResponseHandler returns the body as a string and throws for a status of
				 // 300 or above, so error replies also take the catch path.
				 responseBody = client.execute(getMethod,responseHandler);
			 } catch (Exception ex) 
			 {
				 Log.e("Main", "Unable to call url. Exception message is " + ex.getClass().getName() + " " + ex.getMessage());
				 this.e=ex;
                   return false;
			 }
			 QRCodeCreateResponse response = null;
				 try {
					 // The body must be JSON that maps onto QRCodeCreateResponse. Each parse
					 // failure is logged, stored in e, and ends the task with false.
					 response = ChitrguptJavaUtilities.mapper.readValue(responseBody, QRCodeCreateResponse.class);
				 } catch (JsonParseException ex) {					
					 ex.printStackTrace();
					 this.e=ex;
					 return false;
				 } catch (JsonMappingException ex) {					
					 ex.printStackTrace();
					 this.e=ex;
					 return false;
				 } catch (IOException ex) {				
					 ex.printStackTrace();
					 this.e=ex;
					return false;
				 }
				 
				 // spreadsheetPDFRawData carries the PDF bytes as Base64 text, and decoding it
				 // gives the raw file contents.
				 byte[] rawPdfData= Base64.decode(response.spreadsheetPDFRawData, Base64.DEFAULT);
				 // The file has a fixed name in the external storage root, so each print
				 // overwrites the previous one.
				 pdf = new File(Environment.getExternalStorageDirectory(),"my.pdf");
				 try
				 {					 
				      FileOutputStream out=new FileOutputStream(pdf);
				      out.write(rawPdfData);
				      out.close();
				 }
				 catch(Exception ex)
				 {						
					 Log.e("main","Unable to write the file: " + ex.getMessage());
					 this.e=ex;
					 return false;
				 }
					return true;
		}		
		
		@Override
		protected void onPostExecute(Boolean result) 
		{ //This is where we update UI since we're back in main thread		
			super.onPostExecute(result);
			// Dismissing the progress dialog when finished
			if(progressDialog.isShowing())
            {
            	 progressDialog.dismiss();                
            }
			// On success the PDF is sent as a file URI with the PDF MIME type to whichever
			// activity handles this print action.
			if(result==true){
			Toast.makeText(DocketDetail.this, "Generated QR Code Sheet, sending to the printer now",Toast.LENGTH_LONG).show();
			Uri path = Uri.fromFile(pdf);
            Intent printIntent = new Intent("org.androidprinting.intent.action.PRINT");
            printIntent.setDataAndType(path,"application/pdf");
            startActivity(printIntent);
			}
			else{
				Toast.makeText(DocketDetail.this,"Something bad happened. Exception Type is "+e.getClass().getName()+"\n" +"Message is "+e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and can't be cancelled, so the user waits on it until
			// onPostExecute dismisses it.
			progressDialog = new ProgressDialog(DocketDetail.this);
            progressDialog.setTitle("Searching for Printer.");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
		}
	}

}

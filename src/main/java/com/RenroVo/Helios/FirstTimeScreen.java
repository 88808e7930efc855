/*
 * Collects an organization UUID and runs a device validation task for it, then ends the screen
 * with RESULT_OK once the task reports success. The UUID can be typed and submitted, or taken at
 * start-up from an intent extra or a string resource. It can also be filled in from a scanned code
 * through the options menu. While a validation runs the submit button can't be clicked, and
 * handleValidateTaskCompleted makes it clickable again.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoAPIOrganization;

import java.util.UUID;

public class FirstTimeScreen extends Activity {

	EditText orgId = null;
	Button submit = null;
	UUID orgIdCanonical = null;
	
	private View.OnClickListener onSubmitButtonPressed = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			try {
				// UUID.fromString throws on text that isn't a UUID. The catch toasts the message,
				// and no task is started.
				orgIdCanonical = UUID.fromString(FirstTimeScreen.this.orgId.getText().toString());
				FirstTimeScreen.this.startValidateTask(orgIdCanonical);
			} catch (Exception e) {
				Toast.makeText(FirstTimeScreen.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.firsttimescreen);
	    orgId = (EditText) findViewById(R.id.firstTimeScreenOrgId);
	    submit = (Button) findViewById (R.id.firstTimeScreenOrgIdSubmit);
	    submit.setOnClickListener(onSubmitButtonPressed);
	    
	    /*
	     * If an orgId is passed in the intent or configured as a resource,
	     * fill it in and start the validation automatically
	     */	    
	    String organizationUUIDStr = getIntent().getStringExtra("com.RenroVo.Helios._ORGANIZATION_ID");
	    if(organizationUUIDStr == null) {
	    	// The resource is read only when the extra is absent. An empty-string extra is kept as
	    	// it is, so the automatic start is skipped.
	    	organizationUUIDStr = getString(R.string.orgId);
	    }
	    if(organizationUUIDStr != null && !organizationUUIDStr.equals("")) {
	    	orgId.setText(organizationUUIDStr);
	    	// The extra or resource must hold a valid UUID at this point, because this parse is
	    	// outside any try.
	    	startValidateTask(UUID.fromString(organizationUUIDStr));
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.first_time_screen_option, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retval;

	    if(item.getItemId() == R.id.firstTimeScreenScanOrgId) {
	    	// Request code 9 is the one onActivityResult checks for the scan result.
	    	this.startActivityForResult(HeliosActivity.createQRCodeScanningIntent(), 9);        	
	    	retval = true;
	    } else {
	    	retval = super.onOptionsItemSelected(item);
	    }
	    
	    return retval;	    
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (resultCode == RESULT_OK){
    		if (requestCode== 9)
    		{
    			// The scan text is parsed as organization JSON, and only its id goes into the
    			// field. Validation still waits for the submit button.
    			String contents = intent.getStringExtra("SCAN_RESULT");
    			try {
					RenroVoAPIOrganization apiOrg = RenroVoAPIOrganization.convertFromJSON(contents);
					orgId.setText(apiOrg.id);
				} catch (Exception e) {
					Toast.makeText(FirstTimeScreen.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
    		}
    	}
    }

    private void startValidateTask(UUID orgUUID)
    {
		ValidateDeviceForOrganizationTask task = new ValidateDeviceForOrganizationTask (this.getApplicationContext(), this);
		// The first argument is this fixed service UUID and the second is the chosen organization.
		UUID serviceUUID = UUID.fromString("8574eca3-1d30-9d95-bdd2-a73812ff796a");
		task.execute(serviceUUID, orgUUID);
		
	    setProgressBarIndeterminateVisibility(true);
	    submit.setClickable(false);	    
    }
    
	public void handleValidateTaskCompleted(Boolean deviceValidated)
	{
		setProgressBarIndeterminateVisibility(false);
		submit.setClickable(true);
		// On false the screen stays open, with submit usable again for another attempt.
		if (deviceValidated) {
			// go back to the calling activity
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
}

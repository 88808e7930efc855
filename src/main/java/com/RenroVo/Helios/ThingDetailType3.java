/*
 * Records a delivery check-in for a thing at a location. onCreate fills the docket number from the
 * location row and the name, description and COD amount from the thing row, then locks those
 * fields. It opens one EmployeeHelper that the check-in listener reuses and that onDestroy closes.
 * Pressing check-in runs validateThingDetailType3. When that returns JSON, the listener creates a
 * check-in on the active duty roster, stores the JSON as its "Package Details" value and closes
 * the screen with RESULT_OK.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.ChitrguptJavaUtilities;
import com.RenroVo.Chitrgupt.ChitrguptUtilities;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.UUID;

public class ThingDetailType3 extends Activity {
	long locationId = -1;
	long thingId = -1;
	/**
	 * Opened in onCreate and closed only in onDestroy, so it stays usable for every button press
	 * in between.
	 */
	EmployeeHelper helper = null;

	EditText thingNametype3 = null;
	EditText thingDescriptiontype3 = null;
	EditText thingDocketno3 = null;
	EditText thingCODAmounttype3 = null;
	EditText thingCODCollectedAmttype3 = null;
	EditText thingCODnotype3 = null;

	EditText thingReceivedepersontype3 = null;
	Spinner thingModeofpayment = null;
	Spinner status = null;
	ImageButton thingCheckinNow = null;
	TextView thingDetailsType3NameLabel = null;
	TextView thingDetailsType3DescriptionLabel = null;
	SharedPreferences prefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thing_detail_type3);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());

		thingNametype3 = (EditText) findViewById(R.id.addThingDetailsType3name);
		thingDescriptiontype3 = (EditText) findViewById(R.id.addThingDetailsType3Description);
		thingDetailsType3NameLabel = (TextView) findViewById(R.id.addThingDetailsType3Namelabel);
		thingDetailsType3DescriptionLabel = (TextView) findViewById(R.id.addThingDetailsType3DescriptionLabel);

		// The labels come from default shared preferences, with "Thing" and "Description" when
		// they are not set.
		thingDetailsType3NameLabel.setText(prefs.getString("thingLabel",
				"Thing"));
		thingDetailsType3DescriptionLabel.setText(prefs.getString(
				"thingDescriptionLabel", "Description"));

		thingDocketno3 = (EditText) findViewById(R.id.addThingDetailsType3Docketno);

		thingCODAmounttype3 = (EditText) findViewById(R.id.addThingDetailsType3CODAmount);
		thingCODCollectedAmttype3 = (EditText) findViewById(R.id.addThingDetailsType3CODCollectedAmount);
		thingCODnotype3 = (EditText) findViewById(R.id.addThingDetailsType3CODNo);

		thingReceivedepersontype3 = (EditText) findViewById(R.id.addThingDetailsType3ReceivedPerson);
		thingModeofpayment = (Spinner) findViewById(R.id.addThingDetailsType3Modeofpayment);
		status = (Spinner) findViewById(R.id.addThingDetailsType3Status);
		thingCheckinNow = (ImageButton) findViewById(R.id.thingDetailType3checkin);
		thingCheckinNow.setOnClickListener(onCheckinButtonPressed);

		helper = new EmployeeHelper(this.getApplicationContext());

		locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
		thingId = getIntent().getLongExtra("com.RenroVo.Helios._THING_ID", -1);
		// The docket number is the location's employer id. It is locked only when the location row
		// exists.
		Cursor locations = helper.getLocation(locationId);
		if (locations.moveToFirst()) {
			thingDocketno3.setText(helper.getLocationEmployerId(locations));
			thingDocketno3.setEnabled(false);
		}
		locations.close();

		Cursor things = helper.getThing(thingId);
		// These values come from the stored thing and are locked so they cannot be edited. If the
		// row is missing they stay blank and editable.
		if (things.moveToFirst()) {
			thingNametype3.setText(helper.getName(things));
			thingNametype3.setEnabled(false);
			thingDescriptiontype3.setText(helper.getDescription(things));
			thingDescriptiontype3.setEnabled(false);
			thingCODAmounttype3.setText(helper.getThingOSDValue(thingId,
					"COD Amount"));
			thingCODAmounttype3.setEnabled(false);
		}
		things.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}

	private OnClickListener onCheckinButtonPressed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String thingDetailsType3JSONStr = validateThingDetailType3();
			// A null result means validation failed (a dialog is already shown) or serialization
			// failed, and the screen stays open.
			if (thingDetailsType3JSONStr != null) {
				long newCheckinid;
				long active_dutyrosterid = HeliosActivity
						.maybeMakeANewActiveDutyRoster(getApplicationContext(),
								helper, false);
				EmployeeDutyLocation active_location = HeliosActivity
						.getActiveLocation(helper, active_dutyrosterid);
				// The new check-in gets a fresh random UUID and is tied to thingId on the active
				// location and roster.
				newCheckinid = AddThingDetails.doCheckin(
						getApplicationContext(), helper, UUID.randomUUID(),
						null, active_location, active_dutyrosterid, thingId,
						false);

				// The whole form is stored as one JSON string under the "Package Details" value
				// name.
				helper.insertOrUpdateCheckinOSDValue(newCheckinid,
						"Package Details",
						thingDetailsType3JSONStr);

				setResult(RESULT_OK);
				finish();

			}
		}

	};

	/**
	 * Returns the form as a JSON string, or null with an error dialog. When the status is
	 * "Delivered" or "Undelivered - PR" (case ignored), the collected amount must equal the COD
	 * amount, and the COD number and received person must be filled in. Any other status skips
	 * these checks.
	 */
	private String validateThingDetailType3() {
		String thingDetailType3JSONStr = null;
		String errorStr = "";
		if (status.getSelectedItem().toString().equalsIgnoreCase("Delivered")
				|| status.getSelectedItem().toString()
						.equalsIgnoreCase("Undelivered - PR")) {
			if (thingCODCollectedAmttype3.getText().toString()
					.equalsIgnoreCase("")) {
				errorStr += "Fill in COD Collected Amount\n";
			}

			else {
				// Amounts are compared as numbers, so "500" and "0500.0" match; an amount that is
				// not a number matches nothing.
				try {
					// With "500" and "499" the message is added. With "abc" parsing throws and the
					// same message is added.
					if (Double.parseDouble(thingCODAmounttype3.getText().toString()) != Double
							.parseDouble(thingCODCollectedAmttype3.getText()
									.toString())) {
						errorStr += "COD Collected Amount must be the same as COD Amount";
					}
				} catch (NumberFormatException e) {
					errorStr += "COD Collected Amount must be the same as COD Amount";
				}
			}

			if (thingCODnotype3.getText().toString().equalsIgnoreCase("")) {
				errorStr += "Fill in COD No\n";
			}

			if (thingReceivedepersontype3.getText().toString()
					.equalsIgnoreCase("")) {
				errorStr += "Fill in Received Person";
			}

		}

		// Errors accumulate in one string, so the dialog lists all of them at once.
		if (!errorStr.equalsIgnoreCase("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ThingDetailType3.this);
			builder.setTitle("Please correct the following errors:")
					.setMessage(errorStr).setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			ChitrguptUtilities.init();
			ThingDetailsType3JSON thingDetailsType3JSON = new ThingDetailsType3JSON();
			thingDetailsType3JSON.name = thingNametype3.getText().toString();
			thingDetailsType3JSON.description = thingDescriptiontype3.getText()
					.toString();
			thingDetailsType3JSON.codAmount = thingCODAmounttype3.getText()
					.toString();
			thingDetailsType3JSON.codCollectedAmount = thingCODCollectedAmttype3
					.getText().toString();
			thingDetailsType3JSON.codNo = thingCODnotype3.getText().toString();
			thingDetailsType3JSON.receivedPerson = thingReceivedepersontype3
					.getText().toString();
			thingDetailsType3JSON.modeOfPayment = thingModeofpayment
					.getSelectedItem().toString();
			thingDetailsType3JSON.deliveryStatus = status.getSelectedItem()
					.toString();
			// For a status that does not collect cash, the collected amount and COD number are
			// stored as "0", whatever was typed.
			if (!status.getSelectedItem().toString()
					.equalsIgnoreCase("Delivered")
					&& !status.getSelectedItem().toString()
							.equalsIgnoreCase("Undelivered - PR")) {
				thingDetailsType3JSON.codCollectedAmount = "0";
				thingDetailsType3JSON.codNo = "0";
			}
			// If writing fails, the exception is printed and null is returned, just as for a
			// validation failure.
			try {

				thingDetailType3JSONStr = ChitrguptJavaUtilities.mapper
						.writeValueAsString(thingDetailsType3JSON);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return thingDetailType3JSONStr;
	}

	/**
	 * Jackson writes these public fields as JSON keys with the same names, so renaming a field
	 * changes the stored "Package Details" format.
	 */
	class ThingDetailsType3JSON {
		public String name;
		public String description;
		public String codAmount;
		public String codCollectedAmount;
		public String codNo;
		public String receivedPerson;
		public String modeOfPayment;
		public String deliveryStatus;

	}

}

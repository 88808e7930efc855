/*
 * Takes a docket's fields from a form and stores the docket as one thing per package under the
 * place given by the _LOCATION_ID extra. It then opens DocketDetail with the docket values and
 * closes itself with RESULT_OK once DocketDetail returns. Every package carries the same docket
 * values as thing OSDs and differs only in its Ordinality, which is what tells the packages of one
 * docket apart. All rows go through one EmployeeHelper that is opened and closed inside the OK
 * handler.
 */
package com.RenroVo.Helios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.UUID;

/**
 * Docket entry at one location: a docket of quantity N is saved as N things, its packages, each
 * with the docket's values as thing OSDs and "Ordinality" 1 to N (one thing when the quantity is
 * not a number), then shown in DocketDetail.
 */
public class AddThingDetailsType2 extends Activity {
	/**
	 * Request code that onActivityResult uses to recognise the return from DocketDetail; results
	 * with any other code are ignored.
	 */
	private static final int DOCKET_DETAIL_REQUEST = 1;
	long locationId = -1;
	EditText docketNoField = null;
	EditText quantityField = null;
	EditText weightField = null;
	EditText destinationField = null;
	EditText shipperField = null;
	EditText modeField = null;
	EditText dateField = null;
	Button okButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_helios_test);

		// Stays -1 when the extra is missing; the things are then stored with locationid -1.
		locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);

		docketNoField = (EditText) findViewById(R.id.ThingDetailsDocketNoEdittext_id);
		quantityField = (EditText) findViewById(R.id.ThingDetailsqtyEdittext_id);
		weightField = (EditText) findViewById(R.id.ThingDetailsWeightEdittext_id);
		destinationField = (EditText) findViewById(R.id.ThingDetailDestinationEdittext_id);
		shipperField = (EditText) findViewById(R.id.ThingDetailShipperEdittext_id);
		modeField = (EditText) findViewById(R.id.ThingDetailModeEdittext_id);
		dateField = (EditText) findViewById(R.id.ThingDetailsDateEdittext_id);

		// Printing belongs to DocketDetail; this form only saves.
		findViewById(R.id.addThingPrint).setVisibility(View.GONE);
		okButton = (Button) findViewById(R.id.addThingDetailsType2Ok);
		okButton.setOnClickListener(onOkButtonPressed);
	}

	private OnClickListener onOkButtonPressed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String docketNo = docketNoField.getText().toString();
			String quantity = quantityField.getText().toString();
			String weight = weightField.getText().toString();
			String destination = destinationField.getText().toString();
			String shipper = shipperField.getText().toString();
			String mode = modeField.getText().toString();

			// Turning quantity into a package count: "3" gives 3, " 3 " gives 3 after trim, "0"
			// and "-2" are raised to 1 by Math.max, and "abc" or an empty field fall into the
			// catch and keep 1.
			int packages = 1;
			try {
				packages = Math.max(1, Integer.parseInt(quantity.trim()));
			} catch (NumberFormatException e) {
				Log.i(getClass().getSimpleName(), "Quantity " + quantity + " is not a number; saving one package");
			}

			EmployeeHelper helper = new EmployeeHelper(getApplicationContext());
			for (int ordinality = 1; ordinality <= packages; ordinality++) {
				// Each package gets its own random UUID, so every pass inserts a new row; the
				// thing's name is the docket number and its description is the destination.
				long thingId = helper.insertOrUpdateThing(UUID.randomUUID(), docketNo, destination, locationId);
				helper.insertOrUpdateThingOSDValue(thingId, "Docket No.", docketNo);
				helper.insertOrUpdateThingOSDValue(thingId, "Ordinality", Integer.toString(ordinality));
				// Quantity is stored as typed, not as the parsed count, so a non-numeric quantity
				// still appears on each package.
				helper.insertOrUpdateThingOSDValue(thingId, "Quantity", quantity);
				helper.insertOrUpdateThingOSDValue(thingId, "Weight", weight);
				helper.insertOrUpdateThingOSDValue(thingId, "Destination", destination);
				helper.insertOrUpdateThingOSDValue(thingId, "Shipper", shipper);
				helper.insertOrUpdateThingOSDValue(thingId, "Mode", mode);
				helper.insertOrUpdateThingOSDValue(thingId, "Booking Date", dateField.getText().toString());
			}
			helper.close();
			Log.i(getClass().getSimpleName(), "Saved docket " + docketNo + " as " + packages + " things");

			Intent i = new Intent(getApplicationContext(), DocketDetail.class);
			// DocketDetail receives the raw field text, including the unparsed quantity; the
			// booking date is not passed to it.
			i.putExtra("DocketNo", docketNo);
			i.putExtra("Qty", quantity);
			i.putExtra("ThngWt", weight);
			i.putExtra("Dest", destination);
			i.putExtra("shipper", shipper);
			i.putExtra("Mode", mode);
			startActivityForResult(i, DOCKET_DETAIL_REQUEST);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The docket is already saved, so the form closes however DocketDetail was left.
		if (requestCode == DOCKET_DETAIL_REQUEST) {
			setResult(RESULT_OK);
			finish();
		}
	}
}

/*
 * Lists the things of one location, given as an intent extra, each with a print checkbox, and
 * sends the ticked ones to QREncodePrint to print as QR codes. The activity owns the helper and
 * the things cursor. ThingAdapter binds each cursor row through a ThingHolder, which reads and
 * writes the shared isCheckedMap. Select all, select none and any successful child result replace
 * the cursor, so every visible row rebinds. Row taps and manual entry open a detail or add screen
 * chosen by the typeselect preference.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;
import com.RenroVo.Chitrgupt.RenroVoAPIThing;
import com.RenroVo.Chitrgupt.RenroVoThing;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.HashMap;

public class PrintList extends ListActivity {

	SharedPreferences prefs=null;
	EmployeeHelper helper = null;
	CheckBox printinfo = null;
	Cursor things = null;
	ThingAdapter adapter = null;
	/**
	 * Location whose things are listed; it is -1 when the launching intent carries no location
	 * extra.
	 */
	private long active_locationId = -1;
	/**
	 * A row's own state in isCheckedMap wins while binding; rows without one follow checkAll and
	 * checkNone. The list starts with all rows checked.
	 */
	boolean checkAll = true;
	boolean checkNone = false;
	/**
	 * Keyed by thing id. Row checkbox listeners fill it, and print selected reads it, taking
	 * checkAll for things without an entry.
	 */
	HashMap<Long,Boolean> isCheckedMap = new HashMap<Long,Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, because Android refuses window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.printinfoscreen);

		active_locationId = getIntent().getLongExtra("com.RenroVo.Helios._LOCATION_ID", -1);
		helper = new EmployeeHelper(getApplicationContext());
		printinfo = (CheckBox) findViewById(R.id.printinfocheckbox);
		things = helper.getAllLocationThings(active_locationId);
		// startManagingCursor ties the cursor to the activity lifecycle. Every later swap calls
		// stopManagingCursor on the old cursor before closing it, so the activity never touches a
		// closed cursor.
		startManagingCursor(things);

		adapter = new ThingAdapter(things);

		setListAdapter(adapter);

	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		things.close();
		helper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.printlist_options, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// retval stays true for the two selection items, which are handled here alone. Every other
		// item, print selected included, returns the superclass result.
		boolean retval = true;

		if (item.getItemId() == R.id.selectall) {
			checkAll = true;
			checkNone = false;
			// Entries set by hand are overwritten so that checkAll decides every row; for example,
			// a map of {5:false} becomes {5:true}.
			for (Long thingId : isCheckedMap.keySet())
				isCheckedMap.put(thingId, true);
			// Giving the adapter a fresh cursor makes it rebind every visible row with the new
			// flags and map.
			stopManagingCursor(things);
			things.close();
			things = helper.getAllLocationThings(active_locationId);
			startManagingCursor(things);
			adapter.changeCursor(things);			
		}
		else if (item.getItemId() == R.id.selectnone) {
			checkNone = true;
			checkAll = false;
			// Rows are rebuilt unticked, so setChecked(false) records nothing: untick the map here.
			for (Long thingId : isCheckedMap.keySet())
				isCheckedMap.put(thingId, false);
			stopManagingCursor(things);
			things.close();
			things = helper.getAllLocationThings(active_locationId);
			startManagingCursor(things);
			adapter.changeCursor(things);			
		}
		else {
			if (item.getItemId() == R.id.printselected) {
				// Only checked ids are passed on, each marked false; QRPrint sets an entry to true
				// once that thing is printed. Rows never drawn have no entry and follow checkAll.
				HashMap<Long, Boolean> qrmap = new HashMap<Long, Boolean>();
				// This walks the adapter's own cursor over every thing of the location, not only
				// the rows drawn on screen.
				for (things.moveToFirst(); !things.isAfterLast(); things.moveToNext()) {
					long thingId = helper.getId(things);
					// With checkAll true and a map of {5:false}, thing 5 is left out, while thing
					// 7, never toggled, is included.
					if (isCheckedMap.containsKey(thingId) ? isCheckedMap.get(thingId) : checkAll)
						qrmap.put(thingId, false);
				}
				
				try {
					// QRPrint runs synchronously inside this menu callback, and its checked
					// exceptions are only printed.
					QREncodePrint.QRPrint(helper,qrmap);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			retval = super.onOptionsItemSelected(item);
		}

		return(retval);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position,
			long id) {
		Intent i;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// typeselect picks the detail screen. It defaults to type1 and is compared without regard
		// to case; any other value starts nothing. id is the row id that the CursorAdapter reads
		// from the cursor.
		String value = prefs.getString("typeselect","type1");

		if (value.equalsIgnoreCase("type1")) {
			i = new Intent(getApplicationContext(),ThingDetail.class);
			i.putExtra("com.RenroVo.Helios._THING_ID", id);
			// Request code 8: an OK result from the detail screen reloads the list in
			// onActivityResult.
			startActivityForResult(i,8);
		}
		else if (value.equalsIgnoreCase("type2")) {
			i = new Intent(getApplicationContext(),ThingDetailType2.class);
			i.putExtra("com.RenroVo.Helios._THING_ID", id);
			startActivityForResult(i,8);
		}
	}

	/**
	 * Parse the decoded JSON contents; do the appropriate action for parsed things.
	 * @param type kind of scanned object
	 * @param contents scanned JSON contents
	 */
	private void parseScannedJSONContentsAndExecute(String type,String contents) {

		// Only the type "thing" is handled. Any exception, including a JSON parse failure, is
		// logged together with the raw contents.
		try {
			// Thing
			if (type.equals("thing")) {
				RenroVoAPIThing thing = RenroVoAPIThing.convertFromJSON(contents);
				RenroVoThing newThing = new RenroVoThing(thing);

				// Do the following only if parse was successful.
				if (newThing.getInitialized() == true) {
					// Handle the parsed thing.
					long thingId = HeliosActivity.handleThingDetailsParsed(helper,getApplicationContext(),newThing,active_locationId);

					// Also launch the thing details view for the parsed/saved thing.
					Intent i = new Intent(getApplicationContext(),ThingDetailType2.class);
					// The type2 detail screen is opened here whatever typeselect holds.
					i.putExtra("com.RenroVo.Helios._THING_ID",thingId);
					startActivityForResult(i,8);					
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),"Error parsing JSON contents: " + contents + " Error msg is :" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the list. For request code 2 the scan in SCAN_RESULT is saved
		// first, so the reload already shows it.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				String contents = data.getStringExtra("SCAN_RESULT");
				parseScannedJSONContentsAndExecute("thing",contents);
			}

			handleThingsUpdated();
		}
		else if (resultCode == RESULT_CANCELED) {
			// A cancelled result for request code 2 offers manual entry instead.
			if (requestCode == 2) {
				startManualThingDetailEntry();
			}
		}
	}

	private void startManualThingDetailEntry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// No only dismisses the dialog; Yes goes on to finishManualThingDetailEntry.
		builder.setTitle("Enter thing details manually ?")
		.setNegativeButton("No", null)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				finishManualThingDetailEntry();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void finishManualThingDetailEntry() {
		Intent i;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String value = prefs.getString("typeselect","type1");
		// Uses the same typeselect switch as row taps, but opens an add screen for the active
		// location under request code 6, whose OK result reloads the list.
		if (value.equalsIgnoreCase("type1")) {
			i = new Intent(this,AddThingDetails.class);
			i.putExtra("com.RenroVo.Helios._LOCATION_ID",active_locationId);
			startActivityForResult(i,6);
		}
		else if (value.equalsIgnoreCase("type2")) {
			i = new Intent(this,AddThingDetailsType2.class);
			i.putExtra("com.RenroVo.Helios._LOCATION_ID",active_locationId);
			startActivityForResult(i,6);
		}
	}

	private void handleThingsUpdated() {
		// Same cursor swap as select all and select none: stop managing and close the old cursor,
		// query again, then give the new cursor to the adapter, which rebinds the rows.
		stopManagingCursor(things);
		things.close();
		things = helper.getAllLocationThings(active_locationId);
		startManagingCursor(things);
		adapter.changeCursor(things);			
	}

	/**
	 * Binds the things cursor to printrow views. newView builds a row and its ThingHolder once,
	 * and bindView reuses that holder whenever the row is recycled for another cursor position.
	 */
	class ThingAdapter extends CursorAdapter {
		ThingAdapter(Cursor c) {
			super(getApplicationContext(), c);
		}

		@Override
		public void bindView(View row, Context ctxt,
				Cursor c) {
			PrintList.ThingHolder holder = (PrintList.ThingHolder) row.getTag();

			// The activity's current flags and map are passed on every bind, so rows bound after
			// select all or select none see the new state.
			holder.populateFrom(c,helper,checkAll,checkNone,isCheckedMap);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();

			View row=inflater.inflate(R.layout.printrow,parent,false);
			PrintList.ThingHolder holder= new PrintList.ThingHolder(row);
			row.setTag(holder);

			return(row);
		}
	}

	/**
	 * Caches one row's views. The class is static, so it reaches activity state only through what
	 * populateFrom passes in.
	 */
	static class ThingHolder  {

		private TextView name = null;
		private TextView description = null;
		private ImageView icon = null;
		private CheckBox printinfo = null;
		long thingid = -1;		
		/**
		 * Set by populateFrom; it is null until the first bind.
		 */
		HashMap<Long,Boolean> isCheckedMap = null; 

		/**
		 * The listener reads thingid and isCheckedMap when it fires, so it writes for whichever
		 * thing the row was last bound to.
		 */
		public CompoundButton.OnCheckedChangeListener onPrintinfoChangedListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton cb, boolean isChecked) {
				// Remember the checked state of this row's thing.
				isCheckedMap.put(thingid, isChecked);
				if (cb.isChecked() == true) {
					Log.i("Checked","Checked state for thingId " + Long.toString(thingid) + "is " + isChecked);
				}
			}
		};

		ThingHolder(View row) {
			name = (TextView) row.findViewById(R.id.printrowtitle);
			description = (TextView) row.findViewById(R.id.printrowaddress);
			icon = (ImageView) row.findViewById(R.id.printrowicon);

			printinfo = (CheckBox) row.findViewById(R.id.printinfocheckbox);
			printinfo.setOnCheckedChangeListener(onPrintinfoChangedListener);
		}

		void populateFrom(Cursor c, EmployeeHelper helper, boolean checkAll, boolean checkNone, HashMap<Long,Boolean> isCheckedMap) {		
			name.setText(helper.getName(c));
			description.setText(helper.getDescription(c));

			// Set the checked status from the select all/none flags or from
			// the hashmap value with the thing id as key
			thingid = helper.getId(c);
			this.isCheckedMap = isCheckedMap;
			// The row's own state wins; otherwise checkAll wins over checkNone.
			if (isCheckedMap.containsKey(thingid))
				printinfo.setChecked(isCheckedMap.get(thingid).booleanValue());
			else if (checkAll)
				printinfo.setChecked(checkAll);
			else if (checkNone)
				printinfo.setChecked(false);
			else
				printinfo.setChecked(isCheckedMap.get(thingid).booleanValue());

			// Check whether the thing has checkins.
			Cursor allThingCheckins = helper.getAllThingCheckins(thingid);
			int nCheckins = allThingCheckins.getCount();
			// The checkins cursor is queried on every bind only to count it, and is closed at
			// once.
			allThingCheckins.close();

			// A count above zero shows the donething icon; zero shows the thing icon.
			if (nCheckins > 0) {
				icon.setImageResource(R.drawable.donething);					
			}
			else {
				icon.setImageResource(R.drawable.thing);
			}
		}
	}
}

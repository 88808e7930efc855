/*
 * Shows the process list received from VegaLocationsList as rows with checkboxes and returns it
 * with each process's isVisible set from the ticks. onCreate seeds isCheckedMap by process name
 * from isVisible. Each row's checkbox listener writes changes back into that map; select all and
 * select none overwrite every entry before rows are rebuilt. Submit copies the map's values into
 * the processes and returns the list under VegaLocationsList.ID_PROCESS_ARRAY_EXTRA.
 */
package com.RenroVo.Helios;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VegaProcessSelectionActivity extends ListActivity {
	
	SharedPreferences prefs = null;
	
	EmployeeHelper helper = null;

	CheckBox productinfo = null;
	Cursor things = null;
	
	ProcessAdapter adapter = null;

	private long active_employeeid = -1;
	
	/**
	 * The menu always sets these two as opposites. populateFrom reads them only for a process
	 * without a tick in isCheckedMap.
	 */
	boolean checkAll = true;
	boolean checkNone = false;
	
	/**
	 * Keyed by process name, so processes that share a name share one tick.
	 */
	HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
	
	ArrayList<VerificationProcess> processArray = null;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.printinfoscreen);
		processArray = (ArrayList<VerificationProcess>) getIntent().getSerializableExtra(VegaLocationsList.ID_PROCESS_ARRAY_EXTRA);
		// A process with a null isVisible is stored as true, so new processes start ticked.
		for (VerificationProcess process: processArray) {
			if (process.isVisible == null ) {
				process.isVisible = true;
		    }
			isCheckedMap.put(process.name, process.isVisible);
		}
		helper = new EmployeeHelper(getApplicationContext());
		
		productinfo = (CheckBox) findViewById(R.id.vegainfocheckbox);
		
		adapter = new ProcessAdapter();
		setListAdapter(adapter);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.productlist_options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		if (item.getItemId() == R.id.productselectall ) {
			
			checkAll = true;
			checkNone = false;
			// Every entry is set to true, then notifyDataSetChanged rebuilds the rows from the
			// map.
			for (String name : isCheckedMap.keySet())
				isCheckedMap.put(name, true);
			adapter.notifyDataSetChanged();
			
		} else if (item.getItemId() == R.id.productselectnone){
		     checkNone = true; 
		     checkAll = false;
		     // Rows are inflated unticked, so setChecked(false) records nothing: untick the map here.
		     for (String name : isCheckedMap.keySet())
		         isCheckedMap.put(name, false);
		     adapter.notifyDataSetChanged();
		     
		} else if (item.getItemId() == R.id.productsubmit) {
			 
			 Intent returnIntent = new Intent(getApplicationContext(), VegaLocationsList.class);
		     
			 for (VerificationProcess process:processArray) {
			     // Every process name was put into the map in onCreate, so each process gets a
			     // value here.
			     process.isVisible = isCheckedMap.get(process.name);
			 }
			 returnIntent.putExtra(VegaLocationsList.ID_PROCESS_ARRAY_EXTRA, processArray);
		     setResult(RESULT_OK, returnIntent);
		
		     finish();
		     // The activity is already finishing; this only supplies the return value.
		     result = super.onOptionsItemSelected(item);
		} else { 
		
		   result = super.onOptionsItemSelected(item); 
		}  
		
		return (result);
  }
	

	class ProcessAdapter extends ArrayAdapter<VerificationProcess>{
		
		public ProcessAdapter() {

			// The adapter is backed directly by processArray, so positions in getView index that
			// same list.
			super (VegaProcessSelectionActivity.this.getApplicationContext(), R.layout.vegarow, processArray);
			
	
	}
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated on every call and convertView is ignored, so each visible
			// row gets its own holder and listener.
			View row = inflater.inflate(R.layout.vegarow, parent, false);

			ProcessHolder holder = new ProcessHolder(row);

			row.setTag(holder);

			holder.populateFrom(checkAll, checkNone, isCheckedMap, processArray.get(position));
			
			return (row);
		}
}
		
		
	static class ProcessHolder{
		private TextView name = null;
		private ImageView icon = null;
		private CheckBox productinfo = null;
		VerificationProcess process = null;

		HashMap<String, Boolean> processHolderIsCheckedMap = null;
		
		/**
		 * Records every tick change under the bound process's name in the shared map; the log line
		 * is written only when the box becomes ticked.
		 */
		public CompoundButton.OnCheckedChangeListener onProductinfoChangedListener = new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton cb,  final boolean isChecked) {
			    
			    processHolderIsCheckedMap.put(process.name, isChecked);
				if (cb.isChecked() ) {
					Log.i("Checked", "Checked state for process(name) " + process.name + "is " + isChecked);
					
				}
			
				 
			}
	     };
		
		
		ProcessHolder(View row){
			
			
			name = (TextView) row.findViewById(R.id.vegarowtitle);
			icon = (ImageView) row.findViewById(R.id.vegarowicon);
			
			productinfo = (CheckBox) row.findViewById(R.id.vegainfocheckbox);
			
			
			productinfo.setOnCheckedChangeListener(onProductinfoChangedListener);
    }
	
	void populateFrom (boolean checkAll , boolean checkNone,  HashMap<String, Boolean> isCheckedMap, VerificationProcess process) {
	
		this.name.setText(process.name);
		this.icon.setImageResource(R.drawable.process);

		// Map and process are set before setChecked, because setChecked can fire the listener,
		// which reads both.
		this.processHolderIsCheckedMap = isCheckedMap;
		this.process = process;
		
		// Priority: the stored tick, then select all, then select none.
		if (isCheckedMap.containsKey(process.name)) {
			// Example: a process stored as false stays unticked even after select all was last
			// chosen, unless select all also rewrote the map.
			productinfo.setChecked(isCheckedMap.get(process.name));
		} else if (checkAll) {
			productinfo.setChecked(checkAll);
		} else if (checkNone) {
			productinfo.setChecked(false);
		} else {
			productinfo.setChecked(isCheckedMap.get(process.name));
		}
		
	 }
	}
}

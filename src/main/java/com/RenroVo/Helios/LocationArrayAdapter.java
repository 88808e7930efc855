/*
 * Turns a list of place values into list rows. It inflates the given layout only when no recycled
 * row is offered, then fills the row's title and address views from the item at that position.
 */
package com.RenroVo.Helios;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;

import java.util.ArrayList;

/**
 * Rows of the given layout (title, address) for a list of 99 Acres places. The cursor and flag
 * the callers pass are not read.
 */
public class LocationArrayAdapter extends ArrayAdapter<NinetyninedataValues> {

	private int layout;

	public LocationArrayAdapter(Context ctx, int layout, ArrayList<NinetyninedataValues> list, Cursor cursor, boolean flag) {
		super(ctx, layout, list);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView avoids inflating again. The layout must hold TextViews with the ids
		// title and address, because the casts below read them by id.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		NinetyninedataValues place = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(place.name);
		((TextView) row.findViewById(R.id.address)).setText(place.address);
		return (row);
	}
}

/*
 * Supplies the tiles of the classification grid, one per entry of the array it is given. Each tile
 * is inflated from the singleitem layout, or reused from a recycled view, and shows its entry as
 * the label. It offers no item objects or ids, so callers read a tapped tile's label directly.
 */
package com.RenroVo.Helios.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenroVo.BlueDolphinrGV56O.R;

public class ImageAdapter extends BaseAdapter{
    private Context context;
    private final String[] nameValues;
    

    public ImageAdapter(Context context, String[] nameValues) {
        this.context = context;
        this.nameValues = nameValues;
    }
 
   
    /**
     * Inflates a new tile only when the grid has no recycled view to hand over; a reused tile just
     * has its label replaced.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        View v = convertView;
 
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.singleitem, parent, false);
        } else {
            v = convertView;
        }
 
        TextView text = (TextView) v.findViewById(R.id.textview);
        
        text.setText(nameValues[position]);
        // Marks the label as selected, which a TextView needs before a marquee ellipsize will
        // scroll.
        text.setSelected(true);
        ImageView button = (ImageView) v.findViewById(R.id.button);
        
        
        return v;
 
    }
 
    @Override
    public int getCount() {
        // The array length sets how many tiles the grid asks for, so positions run from 0 to
        // length minus 1.
        return nameValues.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Always null; callers take the label from the tile view instead.
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }

}

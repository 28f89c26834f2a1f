/*
 * Builds one row per CameraOption showing its label, current value and icon, inflating a new row
 * on every call rather than reusing convertView.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.camera.CameraOption;

import java.util.ArrayList;

/**
 * An adapter that lists camera options with their name, current value and icon.
 * Options without any selectable values are grayed out and disabled.
 */
final class SequenceItemAdapter extends ArrayAdapter {
	private int layoutId = -1;
	private Context context = null;
	private PhotoSequence sequence;
	
	public SequenceItemAdapter(PhotoSequence sequence, Context context, 
		int layoutId, ArrayList options) {
        super(context, layoutId, options);
        this.sequence = sequence;
        this.layoutId = layoutId;
        this.context = context;
    }
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);
    	// Passing false inflates with the parent's layout params but does not attach the row,
    	// leaving the list to add it.
    	View itemView = inflater.inflate(layoutId, parent, false);

    	TextView key = (TextView)itemView.findViewById(ViewIds.optionName);
    	// getItem is cast to CameraOption, so the list passed in must hold only CameraOption
    	// objects.
    	key.setText(((CameraOption)this.getItem(position)).getLabel());
    	TextView value = (TextView)itemView.findViewById(ViewIds.optionValue);
    	value.setText(((CameraOption)this.getItem(position)).getValue());
    	ImageView icon = (ImageView)itemView.findViewById(ViewIds.optionIcon);
    	icon.setImageResource(((CameraOption)this.getItem(position)).getIconRes());    	
    	// Gray out unsupported options and disable the row
    	if( (((CameraOption)this.getItem(position)).getOptions() == null) || 
    		(((CameraOption)this.getItem(position)).getOptions().size()<=0) ) {
    		key.setTextColor(Color.GRAY);
    		value.setTextColor(Color.GRAY);
    		value.setText(sequence.getString(StringIds.notSupported));
    		itemView.setEnabled(false);
    	}
    	else {
    		// Supported rows get white text and are enabled explicitly rather than relying on the
    		// layout defaults.
    		key.setTextColor(Color.WHITE);
    		value.setTextColor(Color.WHITE);
    		itemView.setEnabled(true);
    	}
    	return itemView;
    }
}

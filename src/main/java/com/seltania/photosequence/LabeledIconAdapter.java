/*
 * List adapter that shows each LabeledIcon as a row inflated from layoutId. The label goes in
 * itemTitle, drawn in white, and the drawable goes in itemImage.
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

import java.util.ArrayList;

final class LabeledIconAdapter extends ArrayAdapter {

	private SequenceViewFrames frames;

	private int layoutId = -1;
	private Context context = null;

	public LabeledIconAdapter(SequenceViewFrames frames, Context context, int layoutId,
			ArrayList icons) {

		super(context, layoutId, icons);

		this.frames = frames;
		this.layoutId = layoutId;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated on every call, replacing any convertView passed in.
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(this.layoutId, parent, false);
		
		
		// Set the text on the TextView
		TextView textView =  (TextView) convertView.findViewById(R.id.itemTitle);;
		
		// Every item must be a LabeledIcon, since any other type in the list throws
		// ClassCastException here.
		textView.setText(((LabeledIcon) this.getItem(position)).getLabel());
		
		// Set the thumbnail on the ImageView
		ImageView frontImageView = (ImageView) convertView
				.findViewById(R.id.itemImage);

		frontImageView.setImageDrawable(((LabeledIcon) this.getItem(position)).getIcon());
		
		textView.setTextColor(Color.WHITE);
		
		return convertView;
		
	}
}

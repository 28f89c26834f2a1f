/*
 * Builds the rows of the sequence list, where each item is a SequenceInfo. The owning
 * SequenceGallery formats the item's directory name into a title and a subtitle, and the item's
 * thumbnail directory supplies the image. Recycled rows are reused. A failed timestamp format
 * shows ---, and a missing thumbnail falls back to a stock image and records an analytics event.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.seltania.utils.DebugLog;

/**
 * Handles showing a list of currently available sequences
 */
final class SequenceGalleryAdapter extends ArrayAdapter {

	private SequenceGallery gallery;

	private int layoutId = -1;
	private Context context = null;

	public SequenceGalleryAdapter(SequenceGallery gallery, Context context, int layoutId,
			ArrayList sequences) {

		super(context, layoutId, sequences);

		this.gallery = gallery;
		this.layoutId = layoutId;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.layoutId, parent, false);
			
		}

		// Set the text on the TextView
		TextView textView = null;
		
		// When the gallery's gallery field is set, the title is looked up across the whole
		// activity rather than inside this row. The first itemTitle view found there is the one
		// that gets updated.
		if (gallery.gallery == null) {

			textView = (TextView) convertView.findViewById(R.id.itemTitle);
			
		} else {
			
			textView = (TextView) this.gallery.findViewById(R.id.itemTitle);
			
		}
		
		if (textView != null) {

			String name = "";
			
			try {

				// A name that formatTimestamp cannot handle, or a null item or directory, lands in
				// the catch and shows ---.
				name = gallery.formatTimestamp(((SequenceInfo) this
						.getItem(position)).dir.getName(), false);
				
			} catch (Exception e) {
				
				gallery.logWarning("SequenceGallery", "Invalid sessiontitle exception: " + e.toString());

				name = "---";
				
			}

			textView.setText(name);
			
		}
		
		textView = null;
		
		if (gallery.gallery == null) {

			textView = (TextView) convertView.findViewById(R.id.itemSubtitle);

		} else {

			textView = (TextView) this.gallery.findViewById(R.id.itemSubtitle);
			
		}
		
		if (textView != null) {

			String subtitle = "";
			
			try {

				subtitle = gallery.formatTimestamp(((SequenceInfo) this
						.getItem(position)).dir.getName(), true);
				
			} catch (Exception e) {
				
				gallery.logWarning("SequenceGallery", "Invalid session subtitle exception: " + e.toString());

				subtitle = "---";
				
			}

			textView.setText(subtitle);
			
		}
		
		// Set the thumbnail on the ImageView
		File thumbDir = ((SequenceInfo) this.getItem(position)).thumbDir;
		
		// index stays 0 and is used only in the log messages.
		int index = 0;

		DebugLog.debug("SequenceGallery",
				"Grabbing thumbnail image for dir " + thumbDir.toString()
						+ " index " + index);
		
		Bitmap bm;
		// listFiles returns null when thumbDir is not a readable directory, and its order is not
		// guaranteed. files[0] is therefore whichever match the file system lists first.
		File[] files = thumbDir.listFiles(new JpegFileFilter(this));
		
		if(files != null && files.length > 0) {

			bm = AndroidUtils.decodeOrientedBitmap(files[0].toString());
		
		} else {
				
			DebugLog.debug("SequenceGallery",
					"Unable to get thumbnail for index: " + index);

			gallery.trackEvent("PhotoGallery", "GalleryBrokenThumbnail", "");

			bm = BitmapFactory.decodeResource(gallery.getResources(),
					DrawableIds.brokenThumbnail);

		}
		
		ImageView frontImageView = (ImageView) convertView
				.findViewById(R.id.itemImage);

		frontImageView.setImageBitmap(bm);
		
		return convertView;
		
	}
}

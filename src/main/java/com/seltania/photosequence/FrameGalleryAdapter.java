/*
 * Supplies a RecycledGallery with image views for a window of a Sequence bounded by firstIndex and
 * lastIndex. The count and item ids come from the window bounds, while each view's bitmap comes
 * from the sequence cache; without a sequence, every slot gets an invisible ImageView.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltania.recycledgallery.RecycledGallery;

public final class FrameGalleryAdapter extends BaseAdapter {

	private Context context = null;
	private Sequence source = null;
	private int firstIndex = -1;
	private int lastIndex = -1;

	@Override
	public final int getCount() {
		if (source != null) {
			// Both bounds are inclusive: a window from 2 to 5 gives 4 items.
			return lastIndex - firstIndex + 1;
		}
		return 0;
	}

	@Override
	public final Object getItem(int index) {
		return index;
	}

	@Override
	public final long getItemId(int index) {
		// Positions are offset into the sequence: position 1 with firstIndex 2 gives id 3.
		return firstIndex + index;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a new ImageView.
		ImageView view = null;

		if (source == null) {
			view = new ImageView(context);
			view.setVisibility(View.INVISIBLE);
			return view;
		}

		// The gallery position goes to getCachedBitmap unchanged; an uncached frame gets an
		// invisible placeholder so the slot keeps its place.
		Bitmap bitmap = source.getCachedBitmap(index);
		if (bitmap != null) {
			view = new ImageView(context);
			view.setImageBitmap(bitmap);
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new RecycledGallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setBackgroundResource(DrawableIds.frame_background);
		} else {
			view = new ImageView(context);
			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	public FrameGalleryAdapter(Context context, Sequence source, int galleryStartIndex, int galleryLastIndex) {
		this.context = context;
		this.source = source;
		this.firstIndex = galleryStartIndex;
		this.lastIndex = galleryLastIndex;
	}
}

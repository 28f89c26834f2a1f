package com.seltania.recycledgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * RecycledGallery - A horizontal gallery of items, built on android.widget.Gallery (which reuses
 * its item views), that reports selections, taps and long presses to the app's listeners.
 */
public class RecycledGallery extends Gallery
	implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {

	/**
	 * Each listener is optional; a null one is skipped.
	 */
	private SelectionListener selectionListener = null;
	// Named in full because inside a Gallery the short name is AdapterView.OnItemClickListener.
	private com.seltania.recycledgallery.OnItemClickListener itemCallback = null;
	private OnGalleryItemClickListener itemClickListener = null;
	private OnGalleryItemLongClickListener itemLongClickListener = null;

	public RecycledGallery(Context context) {
		super(context);
		init();
	}

	public RecycledGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecycledGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The gallery listens to itself and forwards to the app's listeners. Registering another
	 * listener through Gallery's own setters replaces this gallery and stops the forwarding, so
	 * callers must use the setters below.
	 */
	private void init() {
		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public final void setGalleryAdapter(SpinnerAdapter adapter) {
		setAdapter(adapter);
	}

	public final SpinnerAdapter getGalleryAdapter() {
		return getAdapter();
	}

	/**
	 * selectItem - Make the item at the position the selected one and report it to the
	 * SelectionListener and the OnGalleryItemClickListener at once, with this gallery as the view;
	 * selections made by scrolling are reported once the gallery has laid them out, with the item's
	 * view.
	 */
	public final void selectItem(int position) {
		// Reported at once rather than waiting for the layout, with the gallery standing in for
		// the item view, whose recycled instance may not exist yet.
		setSelection(position);
		if (selectionListener != null) {
			// An out-of-range position is passed on unchecked.
			selectionListener.onItemSelected(this, position, getItemIdAtPosition(position));
		}
		if (itemClickListener != null) {
			itemClickListener.onItemClick(this, position, getItemIdAtPosition(position));
		}
	}

	public final void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public final void setItemCallback(com.seltania.recycledgallery.OnItemClickListener callback) {
		itemCallback = callback;
	}

	public final void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
		itemClickListener = listener;
	}

	public final void setOnGalleryItemLongClickListener(OnGalleryItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (selectionListener != null) {
			selectionListener.onItemSelected(view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both click listeners are told, the plain callback first.
		if (itemCallback != null) {
			itemCallback.onItemClick(view, position);
		}
		if (itemClickListener != null) {
			itemClickListener.onItemClick(view, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemLongClickListener != null) {
			return itemLongClickListener.onItemLongClick(position, id);
		}
		// With no listener the press is not consumed.
		return false;
	}

	/**
	 * Lets callers size item views with this gallery's name for the params type.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}

package com.seltania.recycledgallery;

import android.view.View;

/**
 * Told which item of the gallery was tapped, with the adapter's id of that item.
 */
public interface OnGalleryItemClickListener {
	/**
	 * The view may be the gallery itself when the selection was made in code through selectItem.
	 */
	void onItemClick(View view, int position, long id);
}

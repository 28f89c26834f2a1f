package com.seltania.recycledgallery;

import android.view.View;

/**
 * Told which item of the gallery was tapped.
 */
public interface OnItemClickListener {
	/**
	 * Unlike OnGalleryItemClickListener, this one gets no adapter id.
	 */
	void onItemClick(View view, int position);
}

package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

/**
 * Back button handler that finishes the gallery activity.
 */
final class GalleryBackClickListener implements View.OnClickListener {
	private SequenceGallery gallery = null;

	GalleryBackClickListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	public final void onClick(View view) {
		DebugLog.debug("SequenceGallery", "onBackClick");
		gallery.finish();
	}
}

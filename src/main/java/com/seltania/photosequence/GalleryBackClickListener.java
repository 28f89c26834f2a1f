/*
 * Click handler that forwards every click, whatever the view, to SequenceGallery.onBackClick.
 */
package com.seltania.photosequence;

import android.view.View;

final class GalleryBackClickListener implements View.OnClickListener {
	private SequenceGallery gallery = null;

	GalleryBackClickListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	public final void onClick(View view) {
		gallery.onBackClick();
	}
}

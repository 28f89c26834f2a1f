/*
 * Forwards a click on a recycled gallery item to the gallery's openSequence, passing the clicked
 * view and its position.
 */
package com.seltania.photosequence;

import android.view.View;

import com.seltania.recycledgallery.OnItemClickListener;

final class GalleryItemCallback 
	implements OnItemClickListener {
	private SequenceGallery gallery;

    GalleryItemCallback(SequenceGallery gallery) {
        this.gallery = gallery;
    }
	@Override
	public final void onItemClick(View v, int position) {
		gallery.openSequence(v, position);
	}

}

package com.seltania.photosequence;

import android.view.View;

import com.seltania.recycledgallery.OnItemClickListener;

/**
 * Opens a sequence from the recycled gallery callback.
 */
final class GalleryItemCallback 
	implements OnItemClickListener {
	private SequenceGallery gallery;

    GalleryItemCallback(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }
	@Override
	public final void onItemClick(View v, int position) {
		gallery.openSequence(v, position);
	}

}

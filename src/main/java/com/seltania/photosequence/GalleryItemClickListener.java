package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped sequence by its position.
 */
final class GalleryItemClickListener
    implements AdapterView.OnItemClickListener {
    private SequenceGallery gallery;
    
    GalleryItemClickListener(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        gallery.openSequence(view, i);
    }
}

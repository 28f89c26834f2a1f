/*
 * Adapts the standard AdapterView item click to the gallery's openSequence, passing the view and
 * position and leaving out the parent and row id.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener
    implements AdapterView.OnItemClickListener {
    private SequenceGallery gallery;
    
    GalleryItemClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        gallery.openSequence(view, position);
    }
}

/*
 * Forwards a tap on its view to the gallery's onQuickActionClick, passing the tapped view along.
 */
package com.seltania.photosequence;

import android.view.View;

final class GalleryViewClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;

    GalleryViewClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        gallery.onQuickActionClick(v);
    }
}

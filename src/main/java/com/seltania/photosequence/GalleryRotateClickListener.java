/*
 * Forwards a tap on its view to the gallery's onRotateClick; the tapped view itself is not passed
 * on.
 */
package com.seltania.photosequence;

import android.view.View;

final class GalleryRotateClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;

    GalleryRotateClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        gallery.onRotateClick();
    }
}

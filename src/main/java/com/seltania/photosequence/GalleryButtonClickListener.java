package com.seltania.photosequence;

import android.view.View;

/**
 * Rotates on click.
 */
final class GalleryButtonClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;

    GalleryButtonClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        gallery.onRotateClick();
    }
}

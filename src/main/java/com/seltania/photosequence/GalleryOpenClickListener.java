/*
 * Forwards a tap on its view to the capture activity's openGallery, passing the tapped view along.
 */
package com.seltania.photosequence;

import android.view.View;

final class GalleryOpenClickListener
    implements View.OnClickListener {
    private PhotoSequence sequence;
    
    GalleryOpenClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onClick(View v) {
        sequence.openGallery(v);
    }
}

package com.seltania.photosequence;

import android.view.View;

/**
 * Opens the gallery from the clicked view.
 */
final class ViewClickListener
    implements View.OnClickListener {
    private PhotoSequence sequence;
    
    ViewClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onClick(View v) {
        sequence.openGallery(v);
    }
}

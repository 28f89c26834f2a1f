/*
 * Forwards a tap on its view to the capture activity's onSurfaceTap; the tapped view is not
 * passed.
 */
package com.seltania.photosequence;

import android.view.View;

final class PhotoSequenceClickListener
    implements View.OnClickListener {
    private PhotoSequence sequence;
    
    PhotoSequenceClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onClick(View v) {
        sequence.onSurfaceTap();
    }
}

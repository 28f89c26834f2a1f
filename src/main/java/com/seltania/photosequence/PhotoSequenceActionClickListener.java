/*
 * Forwards a tap on its view to the capture activity's showSettings, whichever view was tapped.
 */
package com.seltania.photosequence;

import android.view.View;

final class PhotoSequenceActionClickListener
    implements View.OnClickListener {
    private PhotoSequence sequence;
    
    PhotoSequenceActionClickListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onClick(View v) {
        sequence.showSettings();
    }
}

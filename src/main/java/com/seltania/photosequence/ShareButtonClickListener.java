/*
 * Handles a tap on the gallery's share button by writing a debug line and asking the gallery to
 * show its dialog 2.
 */
package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

final class ShareButtonClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;
    
    ShareButtonClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
    	DebugLog.debug("SequenceGallery", "onShareClick");
    	gallery.showDialog(2);
    }
}

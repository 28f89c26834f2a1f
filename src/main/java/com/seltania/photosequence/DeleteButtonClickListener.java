/*
 * Handles a tap on the gallery's delete button by writing a debug line and asking the gallery to
 * show its dialog 3, without deleting anything itself.
 */
package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

final class DeleteButtonClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;
    
    DeleteButtonClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
    	DebugLog.debug("SequenceGallery", "onDeleteClick");
    	gallery.showDialog(3);
    }
}

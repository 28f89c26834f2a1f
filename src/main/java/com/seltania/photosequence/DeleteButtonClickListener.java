package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

/**
 * Asks for delete confirmation with dialog 3.
 */
final class DeleteButtonClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;
    
    DeleteButtonClickListener(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }

    @Override
    public final void onClick(View v) {
    	SequenceGallery sequencegallery = gallery;
    	DebugLog.debug("SequenceGallery", "onDeleteClick");
    	sequencegallery.showDialog(3);
    }
}

package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

/**
 * Opens share options with dialog 2.
 */
final class ShareButtonClickListener
    implements View.OnClickListener {
    private SequenceGallery gallery;
    
    ShareButtonClickListener(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }

    @Override
    public final void onClick(View v) {
    	SequenceGallery sequencegallery = gallery;
    	DebugLog.debug("SequenceGallery", "onShareClick");
    	sequencegallery.showDialog(2);
    }
}

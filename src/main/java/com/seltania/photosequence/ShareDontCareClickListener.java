package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Only records that sharing was declined.
 */
final class ShareDontCareClickListener
    implements android.content.DialogInterface.OnClickListener {
    private SequenceGallery gallery;
    
    ShareDontCareClickListener(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        gallery.trackEvent("PhotoGallery", "GallerySequenceShareDontCare", "", 0);
    }
}

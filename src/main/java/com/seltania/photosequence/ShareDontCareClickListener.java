/*
 * Dialog button handler that only tracks a GallerySequenceShareDontCare event in the gallery's
 * analytics, with an empty label and value 0.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class ShareDontCareClickListener
    implements android.content.DialogInterface.OnClickListener {
    private SequenceGallery gallery;
    
    ShareDontCareClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gallery.trackEvent("PhotoGallery", "GallerySequenceShareDontCare", "", 0);
    }
}

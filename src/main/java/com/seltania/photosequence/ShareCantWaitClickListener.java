/*
 * Dialog button handler that only tracks a GallerySequenceShareCantWait event in the gallery's
 * analytics, with an empty label and value 0.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class ShareCantWaitClickListener
    implements android.content.DialogInterface.OnClickListener {
    private SequenceGallery gallery;
    
    ShareCantWaitClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gallery.trackEvent("PhotoGallery", "GallerySequenceShareCantWait", "", 0);
    }
}

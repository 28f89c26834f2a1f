/*
 * Dialog button handler that tracks a delete event first, then deletes the gallery's selected
 * sequence when selectedIndex is 0 or more; a negative index such as -1 is only logged, yet the
 * event is still recorded.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class DeleteSequenceClickListener
    implements android.content.DialogInterface.OnClickListener {
    private SequenceGallery gallery;
    
    DeleteSequenceClickListener(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        gallery.trackEvent("PhotoGallery", "GallerySequenceDelete", "", 0);
        if (gallery.selectedIndex >= 0)
            gallery.deleteSequence(gallery.selectedIndex);
        else
            gallery.logError("SequenceGallery", "Invalid quick action item when deleting index: " + gallery.selectedIndex);
    }
}

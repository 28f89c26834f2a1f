package com.seltania.photosequence;

import android.content.DialogInterface;

/**
 * Confirms deleting the selected sequence.
 */
final class DeleteSequenceClickListener
    implements android.content.DialogInterface.OnClickListener {
    private SequenceGallery gallery;
    
    DeleteSequenceClickListener(SequenceGallery sequencegallery) {
        gallery = sequencegallery;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        gallery.trackEvent("PhotoGallery", "GallerySequenceDelete", "", 0);
        // A negative index means no item is selected; it is logged and nothing is deleted.
        if (gallery.selectedIndex >= 0)
            gallery.deleteSequence(gallery.selectedIndex);
        else
            gallery.logError("SequenceGallery", (new StringBuilder("Invalid quick action item when deleting index: ")).append(gallery.selectedIndex).toString());
    }
}

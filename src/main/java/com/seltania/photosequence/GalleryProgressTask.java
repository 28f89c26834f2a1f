/*
 * Cleanup task for the gallery that shows dialog 0 before its work and dismisses it afterwards,
 * ignoring the IllegalArgumentException thrown when that dialog was never shown.
 */
package com.seltania.photosequence;

final class GalleryProgressTask
    extends SequenceCleanupTask {
    private SequenceGallery gallery;
    
    GalleryProgressTask(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    protected final void onPreExecute() {
        gallery.showDialog(0);
    }

    @Override
    protected final void onPostExecute(Object result) {
        try
        {
            gallery.dismissDialog(0);
            return;
        }
        catch (IllegalArgumentException e) { }
    }
}

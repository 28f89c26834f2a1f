package com.seltania.photosequence;

/**
 *
 * Runs the parent task while a progress dialog is shown and refreshes
 * the gallery once it has finished.
 *
 */
final class GalleryRefreshTask extends RotateSequenceTask {
	private SequenceGallery gallery;

	GalleryRefreshTask(SequenceGallery gallery) {
		super();
		this.gallery = gallery;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Dialog 4 is the one shown in onPreExecute; dismissing a dialog that is not showing
		// throws IllegalArgumentException, which is ignored here.
		try {
			gallery.dismissDialog(4);
		}
		catch(IllegalArgumentException e) {
			// The dialog may already have been dismissed
		}

		if(gallery.adapter != null) {
			gallery.adapter.notifyDataSetChanged();
		}
		// Runs after the adapter refresh so the selection is restored against the updated data.
		gallery.restoreSelection();
		if(gallery.gallery != null) {
			gallery.gallery.setKeepScreenOn(false);
		}
	} // onPostExecute

	@Override
	protected final void onPreExecute() {
		// Keeps the screen on while the task runs; onPostExecute turns it off again.
		gallery.showDialog(4);
		if(gallery.gallery != null) {
			gallery.gallery.setKeepScreenOn(true);
		}
	} // onPreExecute
} // GalleryRefreshTask

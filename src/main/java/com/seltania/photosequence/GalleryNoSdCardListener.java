/*
 * Button handler for the gallery's no-SD-card dialog whose only action, for any button, is writing
 * a debug log line.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class GalleryNoSdCardListener implements DialogInterface.OnClickListener {
	private SequenceGallery gallery = null;

	GalleryNoSdCardListener(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DebugLog.debug("SequenceGallery", "In onClick of nosdcard dialog");
	}
}

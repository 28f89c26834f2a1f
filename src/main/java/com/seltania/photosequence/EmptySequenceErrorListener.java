/*
 * Records the gallery empty-sequence error event with value 0 and then finishes the frames screen,
 * whichever button was clicked.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class EmptySequenceErrorListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	EmptySequenceErrorListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		frames.trackEvent("PhotoView", "GallerySequenceEmptyError", "", 0);

	  	frames.finish();
		
	}
}

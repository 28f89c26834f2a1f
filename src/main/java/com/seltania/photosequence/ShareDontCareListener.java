/*
 * Dialog button listener that only records the share-don't-care analytics event with value 0, and
 * starts or cancels nothing.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class ShareDontCareListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	ShareDontCareListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		frames.trackEvent("PhotoView", "GallerySequenceShareDontCare", "", 0);
	  
	}
}

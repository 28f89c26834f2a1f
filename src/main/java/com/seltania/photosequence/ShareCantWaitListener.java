/*
 * Dialog button listener that only records the share-can't-wait analytics event with value 0, and
 * starts or cancels nothing.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class ShareCantWaitListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	ShareCantWaitListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		frames.trackEvent("PhotoView", "GallerySequenceShareCantWait", "", 0);
	  
	}
}

/*
 * Dialog listener that records the delete event and passes the current session name to a newly
 * built FramesExitTask through execute.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class SequenceDeleteConfirmListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	SequenceDeleteConfirmListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		frames.trackEvent("PhotoView", "GallerySequenceDelete", "", 0);
		new FramesExitTask(frames).execute(frames.sessionName); 
		
	}
}

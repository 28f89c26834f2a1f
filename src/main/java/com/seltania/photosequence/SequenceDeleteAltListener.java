/*
 * Dialog listener that records a sequence delete and starts a new FramesExitTask with the session
 * name read at click time.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class SequenceDeleteAltListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	SequenceDeleteAltListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		frames.trackEvent("PhotoView", "GallerySequenceDelete", "", 0);
		new FramesExitTask(frames).execute(frames.sessionName); 	
		
	}
}

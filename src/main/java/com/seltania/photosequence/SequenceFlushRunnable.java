package com.seltania.photosequence;

import com.seltania.quickbar.QuickBar;

/**
 * Runnable that dismisses a quick bar popup; the frames reference is held but never read here.
 */
final class SequenceFlushRunnable implements Runnable {
	
	private SequenceViewFrames frames;                                     
	private final QuickBar manager;
		
	SequenceFlushRunnable(SequenceViewFrames frames, QuickBar manager) {
			
			this.frames = frames;
			this.manager = manager;
	}
		
	public final void run() {
		
		manager.dismiss();

	}
	
}

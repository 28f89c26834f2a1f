package com.seltania.photosequence;

import com.seltania.sequence.SequenceManager;

/**
 * Runnable that asks the sequence manager to flush; the frames reference is held but never read
 * here.
 */
final class SequenceFlushRunnable implements Runnable {
	
	private SequenceViewFrames frames;                                     
	private final SequenceManager manager;
		
	SequenceFlushRunnable(SequenceViewFrames frames, SequenceManager manager) {
			
			this.frames = frames;
			this.manager = manager;
	}
		
	public final void run() {
		
		manager.flush();

	}
	
}

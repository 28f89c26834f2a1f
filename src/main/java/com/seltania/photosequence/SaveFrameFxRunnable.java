/*
 * Deferred task that, when run, logs a debug line and asks the frames screen's sequenceRenderer to
 * start saving one frame with its effect. The index, sequence and path are fixed at construction,
 * and the quality is always 85.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class SaveFrameFxRunnable implements Runnable {
	
	private SequenceViewFrames frames;                                     
	private final int index;
	private final Sequence sequence;
	private final String path;
	private final int quality;
		
	SaveFrameFxRunnable(SequenceViewFrames frames, int index, Sequence sequence, String path) {
			
			this.frames = frames;
			this.index = index;
			this.sequence = sequence;
			this.path = path;
			this.quality = 85;
	}
		
	public final void run() {
		
	    DebugLog.debug("SequenceViewFrames", "Saving image with FX, idx " + this.index);
		
		frames.sequenceRenderer.startFxSave(this.sequence, this.index, this.path, this.quality);
		  
	}
	  

}

/*
 * Deferred task that, when run, calls the renderer's startAndRunFxSave rather than startFxSave for
 * one frame. The index, sequence and path are fixed at construction, and the quality is fixed at
 * 85.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class ShareFrameFxRunnable implements Runnable {
	
	private SequenceViewFrames frames;                                     
	private final int index;
	private final Sequence sequence;
	private final String path;
	private final int quality;
		
	ShareFrameFxRunnable(SequenceViewFrames frames, int index, Sequence sequence, String path) {
			
			this.frames = frames;
			this.index = index;
			this.sequence = sequence;
			this.path = path;
			this.quality = 85;
	}
		
	public final void run() {
		
	    DebugLog.debug("SequenceViewFrames", "Sharing image with FX, idx " + this.index);
		
		frames.sequenceRenderer.startAndRunFxSave(this.sequence, this.index, this.path, this.quality);
		  
	}
	  

}

/*
 * Deferred task that, when run, logs a debug line and asks the frames screen's sequenceRenderer to
 * start saving the whole sequence to path at a fixed quality of 85. The sequence and path are
 * captured at construction.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class SaveSequenceFxRunnable implements Runnable {
	
    private SequenceViewFrames frames;                                     
	private final Sequence sequence;
	private final String path;
	private final int quality;
	
    SaveSequenceFxRunnable(SequenceViewFrames frames, Sequence sequence, 
    					   String path) {
    	
    	this.frames = frames;
    	this.sequence = sequence;
    	this.path = path;
    	this.quality = 85;
    }
    
    public final void run() {

	    DebugLog.debug("SequenceViewFrames", "Saving sequence with FX");
      
	    frames.sequenceRenderer.startSequenceSave(this.sequence, 
  						        this.path,
  						        this.quality);
    
    }
  

}

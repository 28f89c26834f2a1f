package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

/**
 * Runnable that saves the whole sequence with effects through the renderer.
 */
final class SaveSequenceFxRunnable implements Runnable {
	
    private SequenceViewFrames frames;                                     
	private final Sequence sequence;
	private final String name;
	private final int quality;
	
    SaveSequenceFxRunnable(SequenceViewFrames frames, Sequence sequence, 
    					   String name) {
    	
    	this.frames = frames;
    	this.sequence = sequence;
    	this.name = name;
    	// Quality is fixed at 85, the same as single-frame saves.
    	this.quality = 85;
    }
    
    public final void run() {

	    DebugLog.debug("SequenceViewFrames", "Saving sequence with FX");
      
	    frames.sequenceRenderer.startSequenceSave(this.sequence, 
  						        this.name,
  						        this.quality);
    
    }
  

}

/*
 * Logs a debug line and then asks the frames screen's sequenceRenderer to abort the save in
 * progress. Which dialog button was clicked is not checked.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

/*
 * Handles the user confirming the abort of sequence save.
 */
final class AbortSequenceSaveListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
	
    AbortSequenceSaveListener(SequenceViewFrames parent) {
    	
    	this.frames = parent;
    	
    }
    
    public final void onClick(DialogInterface dialog, int which) {

    	DebugLog.debug("SequenceViewFrames", "Aborting sequence save");

	    frames.sequenceRenderer.requestSaveAbort();
    	
    }
  
}

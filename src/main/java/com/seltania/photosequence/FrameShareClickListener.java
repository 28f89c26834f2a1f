/*
 * Handles the share button of the frame action popup. On the full version it checks that a
 * session, a selected frame and enough storage are present. It then records the share and posts
 * that frame for sharing to the session's folder under the sequence directory.
 */
package com.seltania.photosequence;

import android.view.View;

final class FrameShareClickListener implements View.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	FrameShareClickListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(View src) {
		
	    // The lite version closes the action popup and shows upgrade dialog 14 instead.
	    if(frames.isLiteVersion()) {
			
			SequenceViewFrames.schedulePopupRelease(frames, frames.actionPopup);

		    frames.showDialog(14);
		    
		} else {

		    if( frames.sequenceManager != null && frames.sessionName != null ) {

			    Sequence sequence = frames.sequenceManager.getSession(frames.sessionName);

			    // A negative selectedIndex means no frame is chosen, so only a warning is logged
			    // and nothing is posted.
			    if(sequence == null || frames.selectedIndex < 0) {
			    	
			    	frames.logWarning("SequenceViewFrames", "Invalid sequence or sequence index when saving frame");
			    	
			    }
			    else {
			    	
				    if(SequenceViewFrames.hasStorageForFrame(frames, sequence)) {

				    	frames.trackEvent("PhotoView", "GallerySequenceQBShare", "", frames.selectedIndex);
					    
						// The destination joins the sequence directory with the session name, so a
						// session named s1 gives the sequence directory followed by /s1.
						String destFilename = SequenceViewFrames.getSequenceDirectory().toString()  + "/" + frames.sessionName;

				        frames.postFrameShare(sequence, frames.selectedIndex, destFilename);
					    
				    }

			    }
		    
		    }
		    else {
		    	
		    	frames.logWarning("SequenceViewFrames", "Invalid sequence manager or sequencename when saving frame");
		    	
		    }

	        // The popup is dismissed on every other path, including the warning paths.
	        SequenceViewFrames.schedulePopupRelease(frames, frames.actionPopup);
	        
		}
		
	}
	
}

/*
 * Turns horizontal flings on the layout editor into layout changes. A leftward fling moves to the
 * next layout and a rightward one to the previous layout, each recorded as a swipe selection. It
 * returns true unless the gesture drifted too far vertically or an exception, such as a null
 * event, was caught.
 */
package com.seltania.photosequence;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.seltania.utils.DebugLog;

final class SequenceEditFlingListener extends GestureDetector.SimpleOnGestureListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditFlingListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		boolean retVal = false;
		
		boolean nextLayout = false;
		boolean prevLayout = false;
		  
		DebugLog.debug("SequenceEdit", "In onFling event");
		  
		try {   
			
		    // More than 250 pixels of vertical drift rejects the gesture. Example: a fling from x
		    // 400 to x 200 with 50 pixels of drift at velocity -900 passes both the 120 and 300
		    // limits and moves to the next layout. Only the magnitude of the velocity is tested,
		    // not its sign.
		    if (Math.abs(e1.getY() - e2.getY()) > 250) return retVal;
		    
		    if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 300) {              
		       this.edit.nextLayout();
		       nextLayout = true;
		    }  
		    else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 300) {
		       this.edit.prevLayout();
		       prevLayout = true;
		    }
		    
		    if(nextLayout||prevLayout) {

	    	   this.edit.trackEvent("PhotoLayout", "LayoutEditSelect", "LayoutSelectSwipe", 0);

		    }
		    
		    retVal = true;   
		    
		} catch(Exception e) {
			
			this.edit.logWarning("SequenceEdit", "Error while flipping layout views (onFling)");
			
		}
		
		return retVal;
		
    }

}

package com.seltania.photosequence;

import android.view.MotionEvent;
import android.view.View;

import com.seltania.utils.DebugLog;

final class FrameTouchListener implements View.OnTouchListener {
	private SequenceViewFrames frames;
	
	FrameTouchListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// A touch counts as a tap only when the finger never moves more than swipeThreshold on
		// either axis between down and up.
		DebugLog.debug("SequenceViewFrames", "In switcher onTouch");
		// Update the "starting" X/Y position when the finger touches the screen
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			// Every new press clears the swipe flag left over from the previous gesture.
			frames.isSwiping = false;
			frames.touchStartX = event.getX();
			frames.touchStartY = event.getY();
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			// Moving past the threshold turns the touch into a swipe
			if( Math.abs(event.getX() - frames.touchStartX) > frames.swipeThreshold 
				|| Math.abs(event.getY() - frames.touchStartY) > frames.swipeThreshold 
			) {
				frames.isSwiping = true;
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP) {
			if(!frames.isSwiping) {
				frames.onImageClick(view);
			}
			frames.isSwiping = false;
		}
		// Returns true so this view keeps receiving MOVE and UP events for the gesture.
		return true;
	}
}

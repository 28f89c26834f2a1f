/*
 * Passes every click on the view it is attached to, after a debug log entry, to the frames
 * screen's back handler.
 */
package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

final class BackClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	BackClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
        DebugLog.debug("SequenceViewFrames", "onBackClick");
		frames.onBackClick();
	}
}

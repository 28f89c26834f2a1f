/*
 * Answers a click by logging it and asking the frames screen to show dialog 5; the listener
 * removes nothing itself.
 */
package com.seltania.photosequence;

import android.view.View;

import com.seltania.utils.DebugLog;

final class DeleteClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	DeleteClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
        DebugLog.debug("SequenceViewFrames", "onDeleteClick");
		frames.showDialog(5);
	}
}

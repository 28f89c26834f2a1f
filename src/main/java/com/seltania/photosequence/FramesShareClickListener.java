/*
 * Passes any click on its view to the frames screen's share handler, without using the view.
 */
package com.seltania.photosequence;

import android.view.View;

final class FramesShareClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	FramesShareClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
		frames.onShareClick();
	}
}

/*
 * Passes any click to the frames screen's layout handler, along with the clicked view.
 */
package com.seltania.photosequence;

import android.view.View;

final class FramesLayoutClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	FramesLayoutClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
		frames.onLayoutClick(view);
	}
}

/*
 * Passes any click on its view to the frames screen's effects handler, ignoring the view.
 */
package com.seltania.photosequence;

import android.view.View;

final class FramesFxClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	FramesFxClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
		frames.onFxClick();
	}
}

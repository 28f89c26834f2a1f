/*
 * Passes any click on its view to the frames screen's save handler; the view is ignored.
 */
package com.seltania.photosequence;

import android.view.View;

final class FramesSaveClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	FramesSaveClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
		frames.onSaveSequenceClick();
	}
}

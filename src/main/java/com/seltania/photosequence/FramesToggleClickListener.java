package com.seltania.photosequence;

import android.view.View;

final class FramesToggleClickListener implements View.OnClickListener {
	private SequenceViewFrames frames;
	
	FramesToggleClickListener(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void onClick(View view) {
		// Forwards the click to the frames screen's sequence save handler.
		frames.onSaveSequenceClick();
	}
}

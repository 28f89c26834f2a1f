package com.seltania.photosequence;

import com.seltania.quickbar.QuickBar;

/**
 * Runnable that dismisses a quick bar popup; the frames reference is held but never read here.
 */
final class QuickBarDismissRunnable implements Runnable {
	
	private SequenceViewFrames frames;                                     
	/**
	 * Fixed at construction, so each runnable dismisses exactly the bar it was built for.
	 */
	private final QuickBar quickBar;
		
	QuickBarDismissRunnable(SequenceViewFrames frames, QuickBar quickBar) {
			
			this.frames = frames;
			this.quickBar = quickBar;
	}
		
	public final void run() {
		
		quickBar.dismiss();

	}
	
}

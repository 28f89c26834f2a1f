/*
 * Dialog button listener whose click returns at once without touching the frames screen it was
 * given.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class FrameDialogNoOpListener implements DialogInterface.OnClickListener {
	
	private SequenceViewFrames frames;                                     
		
	FrameDialogNoOpListener(SequenceViewFrames frames) {
			
			this.frames = frames;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		return;
		
	}
	
}

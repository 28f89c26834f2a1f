/*
 * Button handler for the not-enough-space dialog whose only action, for any button, is writing a
 * debug log line.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class NoSpaceDialogListener implements DialogInterface.OnClickListener {
	private SequenceViewFrames frames = null;

	NoSpaceDialogListener(SequenceViewFrames frames) {
		this.frames = frames;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DebugLog.debug("SequenceViewFrames", "In onClick of notenoughspace dialog");
	}
}

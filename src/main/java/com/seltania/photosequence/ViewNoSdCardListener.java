/*
 * Button handler for the frame view's no-SD-card dialog whose only action, for any button, is
 * writing a debug log line.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class ViewNoSdCardListener implements DialogInterface.OnClickListener {
	private SequenceViewFrames frames = null;

	ViewNoSdCardListener(SequenceViewFrames frames) {
		this.frames = frames;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DebugLog.debug("SequenceViewFrames", "In onClick of nosdcard dialog");
	}
}

/*
 * Button handler for the long-press dialog whose only action, for any button, is writing a debug
 * log line.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class LongPressDialogListener implements DialogInterface.OnClickListener {
	private PhotoSequence sequence = null;

	LongPressDialogListener(PhotoSequence sequence) {
		this.sequence = sequence;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DebugLog.debug("PhotoSequence", "In onClick of longpress dialog");
	}
}

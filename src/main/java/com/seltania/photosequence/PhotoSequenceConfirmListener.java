/*
 * Dialog button handler that calls PhotoSequence.showSettings for any button pressed.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class PhotoSequenceConfirmListener implements DialogInterface.OnClickListener {
	private PhotoSequence sequence = null;

	PhotoSequenceConfirmListener(PhotoSequence sequence) {
		this.sequence = sequence;
	}

	public final void onClick(DialogInterface dialog, int which) {
		sequence.showSettings();
	}
}

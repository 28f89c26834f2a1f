/*
 * Dialog button handler that records a BETA exit event and then closes the activity, whichever
 * button was pressed.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class BetaExitListener implements DialogInterface.OnClickListener {
	private PhotoSequence sequence = null;

	BetaExitListener(PhotoSequence sequence) {
		this.sequence = sequence;
	}

	public final void onClick(DialogInterface dialog, int which) {
		sequence.trackEvent("BETA", "BETAExit", "", 0);
		sequence.finish();
	}
}

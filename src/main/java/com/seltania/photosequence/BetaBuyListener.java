/*
 * Dialog button handler that, for any button, opens the store listing for this app's own package,
 * records a BETA buy event and closes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BetaBuyListener implements DialogInterface.OnClickListener {
	private PhotoSequence sequence = null;

	BetaBuyListener(PhotoSequence sequence) {
		this.sequence = sequence;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id=" + sequence.getPackageName()));
		// The store page is requested before finish, so the activity ends only after handing off
		// to it.
		sequence.startActivity(intent);
		sequence.trackEvent("BETA", "BETABuy", "", 0);
		sequence.finish();
	}
}

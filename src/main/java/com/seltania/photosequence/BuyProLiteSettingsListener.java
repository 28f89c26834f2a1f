/*
 * Dialog button handler that opens the store page of a fixed package other than this app's own,
 * records a lite settings buy event and closes the activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyProLiteSettingsListener implements DialogInterface.OnClickListener {
	private PhotoSequence sequence = null;

	BuyProLiteSettingsListener(PhotoSequence sequence) {
		this.sequence = sequence;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final String packageName = "com.seltania.photosequencepro";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://market.android.com/details?id="
						+ packageName));
		// The store page is requested before finish, so closing the activity does not cut off the
		// hand-off.
		sequence.startActivity(intent);
		sequence.trackEvent("PhotoSequence", "PhotoLiteSettingsBuy", "", 0);
		sequence.finish();
	}
}

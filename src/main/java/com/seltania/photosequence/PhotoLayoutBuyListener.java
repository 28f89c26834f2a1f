/*
 * Handles a dialog button by opening a store details page with an ACTION_VIEW intent, recording a
 * PhotoLayout event with value 0, then finishing the SequenceEdit activity; the button index is
 * ignored.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PhotoLayoutBuyListener implements android.content.DialogInterface.OnClickListener {
	private SequenceEdit edit = null;
	
	PhotoLayoutBuyListener(SequenceEdit edit) {
		this.edit = edit;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+"com.seltania.photosequencepro"));
		edit.startActivity(intent);
		edit.trackEvent("PhotoLayout", "GallerySequenceBuyShareFrameLite", "", 0);
		edit.finish();
	}
}

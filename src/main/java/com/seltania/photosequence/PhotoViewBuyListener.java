/*
 * On any dialog button, opens a store details page through an ACTION_VIEW intent, records a
 * PhotoView event with value 0, and then finishes the SequenceEdit activity.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PhotoViewBuyListener implements android.content.DialogInterface.OnClickListener {
	private SequenceEdit edit = null;
	
	PhotoViewBuyListener(SequenceEdit edit) {
		this.edit = edit;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+"com.seltania.photosequencepro"));
		edit.startActivity(intent);
		edit.trackEvent("PhotoView", "GallerySequenceBuyLite", "", 0);
		edit.finish();
	}
}

/*
 * Opens the store page for the fixed package id com.seltania.photosequencepro when pressed,
 * records the save-frame upsell event on the given SequenceViewFrames and finishes that activity.
 * onCreateDialog attaches it to the positive button of dialog 13.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuySaveFrameLiteListener implements DialogInterface.OnClickListener 
{
	private SequenceViewFrames frames = null;
	
	BuySaveFrameLiteListener(SequenceViewFrames f)
	{
		super();
		frames = f;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder().append("http://market.android.com/details?id=").append("com.seltania.photosequencepro").toString()));
		frames.startActivity(marketIntent);
		frames.trackEvent("PhotoView", "GallerySequenceBuySaveFrameLite",
				"", 0);
		frames.finish();
	}
}

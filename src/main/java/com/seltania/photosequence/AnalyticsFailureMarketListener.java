/*
 * Opens the store page for this app's own package with an ACTION_VIEW intent when the dialog
 * button is pressed, records a PhotoAnalyticsNOTOK event, and then finishes the PhotoSequence
 * activity it was built with.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AnalyticsFailureMarketListener implements DialogInterface.OnClickListener 
{
	private PhotoSequence sequence = null;
	
	AnalyticsFailureMarketListener(PhotoSequence s)
	{
		super();
		sequence = s;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + sequence.getPackageName()));
		sequence.startActivity(marketIntent);
		sequence.trackEvent("Analytics", "PhotoAnalyticsNOTOK", "", 0);
		sequence.finish();
	}
}

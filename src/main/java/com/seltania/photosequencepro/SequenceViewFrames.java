/*
 * Sends the frame view's layout click to the pro SequenceEdit with the current session name, and
 * routes back to PhotoSequencePro, closing this screen.
 */
package com.seltania.photosequencepro;

import android.content.Intent;
import android.view.View;

import com.seltania.utils.DebugLog;

public class SequenceViewFrames extends com.seltania.photosequence.SequenceViewFrames {

	
	
	@Override
	public final void onLayoutClick(View view) {
		DebugLog.debug("SequenceViewFramesPro", "onLayoutClick");
		trackEvent("PhotoView", "GallerySequenceLayout", "", 0);
		Intent intent = new Intent(view.getContext(), SequenceEdit.class);
		// add the session name to the intent
		intent.putExtra("session_name", getSessionName());
		
		startActivity(intent);
	}
	
	
	@Override
	public final void onBackClick() {
		DebugLog.debug("SequenceViewFramesPro", "onBackClick");
		Intent intent = new Intent(getApplicationContext(), PhotoSequencePro.class);
		// CLEAR_TOP drops any activities above an existing PhotoSequencePro instead of stacking a
		// new one; finish() then closes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

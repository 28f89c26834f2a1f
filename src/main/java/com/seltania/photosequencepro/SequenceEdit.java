/*
 * Overrides the inherited editor's back action so it returns to the PhotoSequencePro screen,
 * clearing activities stacked above it, and closes itself.
 */
package com.seltania.photosequencepro;

import android.content.Intent;

import com.seltania.utils.DebugLog;

public class SequenceEdit extends com.seltania.photosequence.SequenceEdit {

	
	@Override
	public final void onBackClick() {
		DebugLog.debug("SequenceEditPro", "onBackClick");
		Intent intent = new Intent(getApplicationContext(), PhotoSequencePro.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

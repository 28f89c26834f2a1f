/*
 * Redirects the gallery's navigation to the pro screens: opening a sequence starts the pro
 * SequenceViewFrames with that sequence's name, and back returns to PhotoSequencePro.
 */
package com.seltania.photosequencepro;

import android.content.Intent;
import android.view.View;

import com.seltania.utils.DebugLog;

public class SequenceGallery extends com.seltania.photosequence.SequenceGallery {
	
	
	@Override
	public final void openSequence(View view, final int position) {
		Intent intent = new Intent(view.getContext(), SequenceViewFrames.class);

		// Pass the name of the clicked sequence and move to the view frames activity
		final String dirName = getSequenceName(position);
		DebugLog.debug("SequenceGalleryPro", "Selected gallery idx: " + position + " sequence name: " + dirName);
		// This is the same "session_name" key that the pro SequenceViewFrames uses when it hands
		// the sequence on to the editor.
		intent.putExtra("session_name", dirName);
		startActivity(intent);
	}

	
	@Override
	public final void onBackClick() {
		DebugLog.debug("SequenceGalleryPro", "onBackClick");
		Intent intent = new Intent(getApplicationContext(), PhotoSequencePro.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}

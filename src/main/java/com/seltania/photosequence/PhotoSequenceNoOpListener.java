/*
 * Dialog button listener for the PhotoSequence screen whose click returns at once and changes
 * nothing.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class PhotoSequenceNoOpListener implements DialogInterface.OnClickListener {
	
	private PhotoSequence sequence;                                     
		
	PhotoSequenceNoOpListener(PhotoSequence sequence) {
			
			this.sequence = sequence;
	}
		
	public final void onClick(DialogInterface dialog, int which) {
		
		return;
		
	}
}

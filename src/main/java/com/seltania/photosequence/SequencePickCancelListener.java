package com.seltania.photosequence;

import android.view.View;

/**
 * The cancel button on the pick screen triggers the back action.
 */
final class SequencePickCancelListener implements View.OnClickListener {
	
	private SequencePick pick;                                     
		
	SequencePickCancelListener(SequencePick pick) {
			
			this.pick = pick;
	}
		
	public final void onClick(View src) {

		this.pick.onBackClick();
		
	}
	
}

package com.seltania.photosequence;

import android.view.View;

/**
 * The confirm button on the pick screen triggers the switcher action.
 */
final class SequencePickConfirmListener implements View.OnClickListener {
	
	private SequencePick pick;                                     
		
	SequencePickConfirmListener(SequencePick pick) {
			
			this.pick = pick;
	}
		
	public final void onClick(View src) {

		this.pick.onSwitcherClick();
		
	}
	
}

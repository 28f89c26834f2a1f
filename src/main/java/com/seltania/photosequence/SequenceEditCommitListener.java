package com.seltania.photosequence;

import android.view.View;

/**
 * The commit button triggers the back action, which finishes editing.
 */
final class SequenceEditCommitListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditCommitListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {

		this.edit.onBackClick();
		
	}
	
}

package com.seltania.photosequence;

import android.view.View;

/**
 * The back button triggers the back action, which finishes editing.
 */
final class SequenceEditBackListener implements View.OnClickListener {
	
	/**
	 * Set once by the constructor; every click is handed to this editor.
	 */
	private SequenceEdit edit;                                     
		
	/**
	 * The editor is held as given; a null editor only fails at the first click.
	 */
	SequenceEditBackListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {

		// The clicked view is not consulted, so this listener can serve any view that should act
		// as back.
		this.edit.onBackClick();
		
	}
	
}

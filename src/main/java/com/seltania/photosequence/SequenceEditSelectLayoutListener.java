package com.seltania.photosequence;

import android.view.View;

final class SequenceEditSelectLayoutListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditSelectLayoutListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	/**
	 * The toolbar tap is tracked first, then moves to the next layout.
	 */
	public final void onClick(View src) {
		
	    this.edit.trackEvent("PhotoLayout", "LayoutEditSelect",
	    		                     "LayoutSelectToolbar",
	    		                     0);	    
	    
		this.edit.onNextLayout();
	   
	}
	
}

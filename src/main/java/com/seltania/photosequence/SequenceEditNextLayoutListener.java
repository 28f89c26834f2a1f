/*
 * Toolbar next button. It records a layout selection labelled as from the toolbar, unlike the
 * swipe label the fling listener sends, then moves to the next layout.
 */
package com.seltania.photosequence;

import android.view.View;

final class SequenceEditNextLayoutListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditNextLayoutListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {
		
	    this.edit.trackEvent("PhotoLayout", "LayoutEditSelect",
	    		                     "LayoutSelectToolbar",
	    		                     0);	    
	    
		this.edit.onNextLayout();
	   
	}
	
}

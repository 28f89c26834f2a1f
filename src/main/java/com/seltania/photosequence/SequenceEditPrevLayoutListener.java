/*
 * Toolbar previous button. It records the same toolbar-labelled layout selection as the next
 * button, then asks the editor for the previous layout.
 */
package com.seltania.photosequence;

import android.view.View;

final class SequenceEditPrevLayoutListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditPrevLayoutListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {

	    this.edit.trackEvent("PhotoLayout", "LayoutEditSelect",
	    		                     "LayoutSelectToolbar",
	    		                     0);
	    
		this.edit.onPrevLayout();
		
	}
	
}

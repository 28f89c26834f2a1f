/*
 * Save button. It tags the save event with the current layout's name, skips the event when
 * layoutName returns null, and starts the save in either case.
 */
package com.seltania.photosequence;

import android.view.View;

final class SequenceEditSaveListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditSaveListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {
		
	    String layoutName = this.edit.layoutName(this.edit.layoutIndex);

	    if(layoutName != null) {

		    this.edit.trackEvent("PhotoLayout", "LayoutEditSaving",
		    		            "PhotoLayout_" + layoutName,
		    		            0);
		    
	    }
		
		this.edit.onSaveLayoutClick();
		
	}
	
}

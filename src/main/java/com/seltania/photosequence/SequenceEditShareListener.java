/*
 * Share button. It tags the share event with the current layout's name, skips only the event when
 * layoutName returns null, and always starts the share.
 */
package com.seltania.photosequence;

import android.view.View;

final class SequenceEditShareListener implements View.OnClickListener {
	
	private SequenceEdit edit;                                     
		
	SequenceEditShareListener(SequenceEdit edit) {
			
			this.edit = edit;
	}
		
	public final void onClick(View src) {
		
	    String layoutName = this.edit.layoutName(this.edit.layoutIndex);

	    if(layoutName != null) {

		    this.edit.trackEvent("PhotoLayout", "LayoutEditSharing",
		    		            "PhotoLayout_" + layoutName,
		    		            0);
    
	    }

		this.edit.onShareLayoutClick();
		
	}
	
}

/*
 * Click listener that calls goBack on the help screen's helpView each time it is clicked.
 */
package com.seltania.photosequence;

import android.view.View;

final class HelpBackListener implements View.OnClickListener {
	
	private HelpActivity activity;                                     
		
	HelpBackListener(HelpActivity activity) {
			
			this.activity = activity;
	}
		
	public final void onClick(View src) {
		
    	activity.helpView.goBack();
		
	}
	
}

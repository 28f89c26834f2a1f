/*
 * Click listener that finishes the help activity it was created with, closing the help screen.
 */
package com.seltania.photosequence;

import android.view.View;

final class HelpCloseListener implements View.OnClickListener {
	
	private HelpActivity activity;                                     
		
	HelpCloseListener(HelpActivity activity) {
			
			this.activity = activity;
	}
		
	public final void onClick(View src) {

		activity.finish();
		
	}
	
}

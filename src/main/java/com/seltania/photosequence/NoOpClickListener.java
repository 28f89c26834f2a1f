/*
 * Dialog button handler whose onClick takes no action, for a button that needs a listener but no
 * behaviour of its own.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class NoOpClickListener
    implements android.content.DialogInterface.OnClickListener {
	//nothing, does nothing
	
	private PhotoSequence sequence;
	
	NoOpClickListener(PhotoSequence photosequence) {
		sequence = photosequence;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	
    }
}

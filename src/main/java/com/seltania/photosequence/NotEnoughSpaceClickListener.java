/*
 * Dialog button handler for the not-enough-space dialog that only writes a debug line on click; it
 * changes no state and starts nothing else.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class NotEnoughSpaceClickListener
    implements android.content.DialogInterface.OnClickListener {
    private PhotoSequence sequence;

    NotEnoughSpaceClickListener(PhotoSequence photosequence) {
    	sequence = photosequence;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugLog.debug("PhotoSequence", "In onClick of notenoughspace dialog");
    }
}

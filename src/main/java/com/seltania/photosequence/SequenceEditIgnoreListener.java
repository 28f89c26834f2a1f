/*
 * Dialog button handler with an empty onClick that keeps the given SequenceEdit without acting on
 * it.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class SequenceEditIgnoreListener implements android.content.DialogInterface.OnClickListener {
    private SequenceEdit edit;

    SequenceEditIgnoreListener(SequenceEdit edit) {
        this.edit = edit;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
    }
}

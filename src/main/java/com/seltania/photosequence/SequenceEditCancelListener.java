/*
 * Dialog button handler whose onClick is empty; it holds the SequenceEdit passed in but takes no
 * action on click.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

final class SequenceEditCancelListener implements android.content.DialogInterface.OnClickListener {
    private SequenceEdit edit;

    SequenceEditCancelListener(SequenceEdit edit) {
        this.edit = edit;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
    }
}

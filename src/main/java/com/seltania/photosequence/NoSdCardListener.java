package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

/**
 * This class is the listener for no SD Card warning message dialog.
 *
 *
 */
final class NoSdCardListener implements DialogInterface.OnClickListener {
    private PhotoSequence sequence;
    /**
     * Constructor
     *
     * @param sequence The PhotoSequence activity.
     */
    NoSdCardListener(PhotoSequence sequence) {
        super();

        this.sequence = sequence;
    }

    /**
     * Call back for listener click event.
     *
     * @param dialog The dialog you want to show.
     * @param whichButton Which button the user clicks on dialog.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Only logs the click; the dialog closes on its own and the activity stays open.
        DebugLog.debug("PhotoSequence", "In onClick of nosdcard dialog");
    }
}

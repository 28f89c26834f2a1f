/*
 * Dialog button handler that cancels an image save in progress by calling cancelCapture on the
 * capture activity's camera manager; with no manager it only writes the debug line.
 */
package com.seltania.photosequence;

import android.content.DialogInterface;

import com.seltania.utils.DebugLog;

final class AbortSaveClickListener
    implements android.content.DialogInterface.OnClickListener {
    private PhotoSequence sequence;

    AbortSaveClickListener(PhotoSequence photosequence) {
        sequence = photosequence;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugLog.debug("PhotoSequence", "Aborting image save");
        if (sequence.cameraManager != null)
            sequence.cameraManager.cancelCapture();
    }
}

package com.seltania.photosequence;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * This class is a dialog listener that finishes the given activity.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    /**
     * Constructor
     *
     * @param activity The activity to finish.
     */
    FinishActivityListener(Activity activity) {
        super();

        this.activity = activity;
    }

    /**
     * Call back for listener click event.
     *
     * @param dialog The dialog you want to show.
     * @param whichButton Which button the user clicks on dialog.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
    	// Whatever button is pressed, the activity is finished.
    	activity.finish();
    }
}

/*
 * Reloads the shared SequenceManager for SequenceEdit off the UI thread while the busy dialog is
 * shown. doInBackground drops every loaded session and adds the first name passed as read-only, so
 * its thumbnails are not cached. onPostExecute closes the dialog, logs the elapsed milliseconds,
 * tracks them multiplied by 1000, and calls SequenceEdit.loadSequence.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import com.seltania.utils.DebugLog;

import java.util.Date;

public final class SequenceLoadTask extends AsyncTask {
	private Date startTime = null;
	
	private SequenceEdit host = null;
	
    public SequenceLoadTask(SequenceEdit edit) {
    	super();
    	this.host = edit;
    }
    
    @Override
    protected final void onPreExecute() {
        startTime = new Date();
        host.showDialog(SequenceEdit.DIALOG_BUSY_SAVE_DIALOG_VERSION);
    }

    protected final Object doInBackground(Object... params) {
        // The params array must be a String array; entries after the first are ignored.
        String[] sessionNames = (String[])params;
		SequenceManager manager = SequenceManager.getInstance();
		manager.recycleAll();
        manager.addReadOnlySession(sessionNames[0]);
    	return null;
    }

    @Override
    protected final void onPostExecute(Object dummy) {
        try {
            host.dismissDialog(SequenceEdit.DIALOG_BUSY_SAVE_DIALOG_VERSION);
        }
        catch (IllegalArgumentException e) {
            // suppress warning (if this exception has been thrown dialog is already closed)
        }
        Date stopTime = new Date();
        double elapsedMillis = stopTime.getTime() - startTime.getTime();
        DebugLog.debug("SequenceEdit", "Loading completed in " + elapsedMillis + "ms");
        host.trackEvent("PhotoLayout", "LayoutSequenceLoadingInNanosec", "", (int)(1000 * elapsedMillis));        
        SequenceEdit.loadSequence(host);
    }
}

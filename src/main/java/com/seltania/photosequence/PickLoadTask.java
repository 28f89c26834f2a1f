/*
 * Reloads the shared SequenceManager for SequencePick off the UI thread. onPreExecute records the
 * start time and shows dialog 0. doInBackground drops every loaded session and loads the frame
 * range described by the LoadParams passed as the first argument. onPostExecute closes the dialog,
 * logs and tracks the elapsed time, then calls SequencePick.initGallery.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import com.seltania.utils.DebugLog;

import java.util.Date;

public final class PickLoadTask extends AsyncTask {
	private Date startTime = null;
	
	private SequencePick host = null;
	
    public PickLoadTask(SequencePick pick) {
    	super();
    	this.host = pick;
    }
    
    @Override
    protected final void onPreExecute() {
        startTime = new Date();
        host.showDialog(0);
    }

    protected final Object doInBackground(Object... params) {
		SequenceManager manager = SequenceManager.getInstance();
		manager.recycleAll();
        manager.addSessionFromInfo((LoadParams)params[0]);
    	return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        try {
            host.dismissDialog(0);
        }
        catch (IllegalArgumentException e) {
            // suppress warning (if this exception has been thrown dialog is already closed)
        }
        Date stopTime = new Date();
        double elapsedMillis = stopTime.getTime() - startTime.getTime();
        DebugLog.debug("SequencePick", "Loading completed in " + elapsedMillis + "ms");
        // The tracked value is milliseconds times 1000, cast to int, so 250 ms is sent as 250000.
        host.trackEvent("PhotoLayoutEdit", "LayoutEditSequenceLoadingInNanosec", "", (int)(1000 * elapsedMillis));        
        SequencePick.initGallery(host);
    }
}

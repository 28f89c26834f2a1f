package com.seltania.photosequence;

import android.os.AsyncTask;

import com.seltania.utils.DebugLog;

import java.util.Date;

public final class PickLoadTask extends AsyncTask {
	private Date startTime = null;
	
	private SequencePick host = null;
	
    public PickLoadTask(SequencePick edit) {
    	super();
    	this.host = edit;
    }
    
    @Override
    protected final void onPreExecute() {
        startTime = new Date();
        host.showDialog(0);
    }

    protected final Object doInBackground(Object... results) {
        // Only the first LoadParams is used, and its start and end limit which frames load.
        Object[] sessionNames = results;
		SequenceManager manager = SequenceManager.getInstance();
		manager.recycleAll();
        manager.addSessionFromInfo((LoadParams)sessionNames[0]);
    	return null;
    }

    @Override
    protected final void onPostExecute(Object dummy) {
        try {
            host.dismissDialog(0);
        }
        catch (IllegalArgumentException iae) {
            // suppress warning (if this exception has been thrown dialog is already closed)
        }
        Date stopTime = new Date();
        // Milliseconds, scaled by 1000 for the tracked value, with the same int overflow as in
        // SequenceLoadTask.
        double secondsPassed = stopTime.getTime() - startTime.getTime();
        DebugLog.debug("SequencePick", "Loading completed in " + secondsPassed + "ms");
        host.trackEvent("PhotoLayoutEdit", "LayoutEditSequenceLoadingInNanosec", "", (int)(1000 * secondsPassed));        
        SequencePick.initGallery(host);
    }
}

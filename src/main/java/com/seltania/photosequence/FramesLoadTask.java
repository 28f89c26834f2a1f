/*
 * Loads one session into the shared SequenceManager on a background thread while
 * SequenceViewFrames shows dialog 2. onPreExecute stamps the start time and opens the dialog.
 * doInBackground clears every loaded session, then adds the named one. onPostExecute closes the
 * dialog, logs and tracks the elapsed time, and calls SequenceViewFrames.completeResume. A
 * cancelled AsyncTask runs onCancelled instead of onPostExecute, so on cancel the dialog is not
 * dismissed here and completeResume is not called.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import com.seltania.utils.DebugLog;

import java.util.Date;

public final class FramesLoadTask extends AsyncTask {
    private SequenceViewFrames frames;
    private Date startTime;
    private boolean loading;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Expects the params array to be a String array; only its first entry, the session name,
        // is read.
        String sessionNames[] = (String[])params;
        SequenceManager manager = SequenceManager.getInstance();
        // Once the task is cancelled, the steps not yet begun are skipped.
        if (!isCancelled())
        	manager.recycleAll();
        if (!isCancelled())
        	manager.addSession(sessionNames[0]);
        return null;
    }
    
    public FramesLoadTask(SequenceViewFrames frames) {
        startTime = null;
        loading = false;
        this.frames = frames;
    }
    
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        loading = false;
    }

    @Override
    protected final void onPreExecute() {
        startTime = new Date();
        loading = true;
        frames.showDialog(2);
    }

    @Override
    protected final void onPostExecute(Object result) {
        loading = false;
        try
        {
            frames.dismissDialog(2);
        }
        catch (IllegalArgumentException e) { }
        double duration = new Date().getTime() - startTime.getTime();
        DebugLog.debug("SequenceViewFrames", (new StringBuilder("Loading completed in ")).append(duration).append("ms").toString());
        frames.trackEvent("PhotoView", "GallerySequenceLoadingInNanosec", "", (int)(duration * 1000D));
        SequenceViewFrames.completeResume(frames);
    }
}

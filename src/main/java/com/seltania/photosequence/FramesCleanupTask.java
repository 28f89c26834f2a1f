package com.seltania.photosequence;

/**
 * This class is the AsyncTask object that shows a progress dialog in SequenceViewFrames while it runs.
 */
final class FramesCleanupTask extends SequenceCleanupTask {
	private SequenceViewFrames frames = null;
	
    /**
     * Constructor for FramesCleanupTask
     *
     * @param frames The SequenceViewFrames activity.
     */
    FramesCleanupTask(SequenceViewFrames frames) {
    	super();
    	this.frames = frames;
    }

    /**
     * Call back called before the AsyncTask starts.
     */
    protected final void onPreExecute() {
        // Dialog 1 is the progress dialog of SequenceViewFrames; it has to be the same id as in
        // onPostExecute.
        frames.showDialog(1);
    }

    /**
     * Call back called when the AsyncTask finishes.
     *
     * @param dummy
     */
    protected final void onPostExecute(Object dummy) {
        // AsyncTask runs onPreExecute and onPostExecute on the UI thread, so both dialog calls are
        // made from the thread that owns the activity's dialogs.
        try {
            frames.dismissDialog(1);
        }
        catch (IllegalArgumentException iae) {
            // suppress warning (if this exception has been thrown dialog is already closed)
        }
	}
}

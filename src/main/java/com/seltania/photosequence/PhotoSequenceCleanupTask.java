package com.seltania.photosequence;

/**
 * This class is the AsyncTask object that shows a progress dialog in PhotoSequence while it runs.
 */
final class PhotoSequenceCleanupTask extends SequenceCleanupTask {	
	private PhotoSequence sequence = null;
	
    /**
     * Constructor of the PhotoSequenceCleanupTask.
     *
     * @param sequence The PhotoSequence activity.
     */
    PhotoSequenceCleanupTask(PhotoSequence sequence) {
    	super();
    	this.sequence = sequence;
    }

    /**
     * Call back called before the AsyncTask starts.
     */
    protected final void onPreExecute() {
        // Runs before the task's work starts; onPostExecute dismisses the same dialog id, so the
        // two must stay in step.
        sequence.showDialog(PhotoSequence.DIALOG_LOADING);
    }

    /**
     * Call back called when the AsyncTask finishes.
     *
     * @param dummy
     */
    protected final void onPostExecute(Object dummy) {
        // Dismissing a dialog that is already gone throws IllegalArgumentException, and that case
        // is ignored.
        try {
			sequence.dismissDialog(PhotoSequence.DIALOG_LOADING);
        }
        catch (IllegalArgumentException iae) {
            // suppress warning (if this exception has been thrown dialog is already closed)
        }
	}
}

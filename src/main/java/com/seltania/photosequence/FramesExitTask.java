package com.seltania.photosequence;

/**
 * Runs cleanup under dialog 1, then closes the activity.
 */
final class FramesExitTask
    extends SequenceCleanupTask {
    private SequenceViewFrames frames;
    
    FramesExitTask(SequenceViewFrames sequenceviewframes) {
        frames = sequenceviewframes;
    }

    @Override
    protected final void onPreExecute() {
        frames.showDialog(1);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        try
        {
            frames.dismissDialog(1);
        }
        catch (IllegalArgumentException illegalargumentexception) { }
        // finish runs even if dismissing the dialog failed.
        frames.finish();
    }
}

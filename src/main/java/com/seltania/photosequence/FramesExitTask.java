/*
 * Cleanup task for the frames screen that shows dialog 1 before its work and afterwards dismisses
 * it and finishes the activity; a dialog never shown is ignored so finish still runs.
 */
package com.seltania.photosequence;

final class FramesExitTask
    extends SequenceCleanupTask {
    private SequenceViewFrames frames;
    
    FramesExitTask(SequenceViewFrames frames) {
        this.frames = frames;
    }

    @Override
    protected final void onPreExecute() {
        frames.showDialog(1);
    }

    @Override
    protected final void onPostExecute(Object result) {
        try
        {
            frames.dismissDialog(1);
        }
        catch (IllegalArgumentException e) { }
        frames.finish();
    }
}

/*
 * Turns touches on the shutter button into frame capture: a down starts recording a new sequence,
 * an up or cancel stops it, and a drag outside the button sets pendingCapture and shows the cancel
 * drawable. Touches are ignored until the camera is ready, and while the settings animation runs
 * or saving is set. State lives on the shared PhotoSequence, where shutterActive decides whether a
 * down is accepted and whether an up stops recording. The listener returns true for every event,
 * so the button consumes all its touches, ignored ones included.
 */
package com.seltania.photosequence;

import android.view.MotionEvent;
import android.view.View;

import com.seltania.camera.OutputFile;
import com.seltania.utils.DebugLog;

import java.io.File;

final class ShutterTouchListener
    implements View.OnTouchListener {
    private PhotoSequence sequence;
    
    ShutterTouchListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        DebugLog.debug("PhotoSequence", "in shutterbutton onTouch");
        
        // The checks run in order: camera ready, then animating, then saving; the first that
        // blocks only logs, and the event is still consumed.
        if (!sequence.cameraReady)
        	DebugLog.debug("PhotoSequence", "Skipping shutter ontouch because camera is not open yet");
        else
	        if (sequence.animating)
	            DebugLog.debug("PhotoSequence", "Skipping shutter ontouch because running settings animation");
	        else
	            if (sequence.saving)
	                DebugLog.debug("PhotoSequence", "Skipping shutter ontouch because we are recording with keys");
	            else
	            {
	                // Coordinates are relative to the button's own view, which is why the move
	                // branch compares them with 0 and the view's width and height.
	                int x = (int)event.getX();
	                int y = (int)event.getY();
	                if (event.getAction() == MotionEvent.ACTION_DOWN)
	                {
	                    // A second down while shutterActive is set is logged and ignored instead
	                    // of starting another capture.
	                    if (!sequence.shutterActive)
	                    {
	                    	// Storage is checked before the camera manager; without enough space
	                    	// DIALOG_NOT_ENOUGH_SPACE is shown and nothing starts.
	                    	if (sequence.hasEnoughStorage())
	                    	{
	                    		if (sequence.cameraManager != null)
	                        {
	                            // The sequence name is the clock in milliseconds as a decimal
	                            // string, e.g. a reading of 12345 gives "12345", and the folder
	                            // and thumbnail directory are both derived from it.
	                            String sequenceName = Long.toString(System.currentTimeMillis());
	                            File folder = PhotoSequence.getSequenceFolder(sequenceName);
	                            File thumbDirectory = SequenceManager.getThumbnailDir(sequenceName);
	                            // The output file takes the device orientation as it was at the
	                            // moment of the press.
	                            OutputFile outFile = new OutputFile(sequence.deviceOrientation, sequenceName, folder, thumbDirectory, "PhotoSequence Pro");
	                            sequence.cameraManager.requestStartFrameCapture(outFile);
	                            DebugLog.debug("PhotoSequence", "Recording frames ...");
	                            // The shutter is marked active and switched to the recording
	                            // drawable only after the request is sent, so a null manager
	                            // leaves it inactive.
	                            sequence.markShutterActive();
	                            sequence.shutterButton.setBackgroundResource(DrawableIds.shutterRecording);
	                        }
	                        else
	                        {
	                            sequence.logError("PhotoSequence", "Invalid camera manager when recording frames");
	                        }
	                    	}
	                    	else
	                    	{
	                    		sequence.showDialog(PhotoSequence.DIALOG_NOT_ENOUGH_SPACE);
	                    	}
	                    }
	                    else
	                    {
	                        sequence.logError("PhotoSequence", "Trying to retrigger a shutter down while recording");
	                    }
	                }
	                else
	                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
	                {
	                    // An up or cancel with no active capture does nothing.
	                    if (sequence.shutterActive)
	                    {
	                        DebugLog.debug("PhotoSequence", "Stop recording frames because of Motion Event " + event.getAction());
	                        sequence.stopRecording();
	                        sequence.shutterButton.setBackgroundResource(DrawableIds.shutterIdle);
	                    }
	                }
	                else
	                if (event.getAction() == MotionEvent.ACTION_MOVE && sequence.shutterActive)
	                {
	                    if (x >= 0 && x < view.getWidth() && y >= 0 && y < view.getHeight())
	                    {
	                        sequence.pendingCapture = false;
	                        sequence.shutterButton.setBackgroundResource(DrawableIds.shutterRecording);
	                    } else
	                    {
	                        sequence.pendingCapture = true;
	                        sequence.shutterButton.setBackgroundResource(DrawableIds.shutterCancel);
	                    }
	                    // The flag is passed to the camera manager on each move during capture,
	                    // whether or not it changed.
	                    if (sequence.cameraManager != null)
	                        sequence.cameraManager.setPendingCapture(sequence.pendingCapture);
	                }
	            }
	        return true;
    }
}

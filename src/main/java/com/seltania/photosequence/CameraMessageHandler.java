/*
 * Handles messages posted to the capture activity's handler, switching on Message.what and reading
 * each payload from arg1, arg2 or obj as the sender filled them. Cases act on fields of the shared
 * PhotoSequence, such as the camera manager, saving dialog, preview overlay and shutter button,
 * and most check those for null first. Saving runs across messages: 8 opens the progress dialog,
 * 17 moves its progress, and 16 or 18 close it before opening the saved frames or deleting the
 * sequence. Capture runs as 20 at start, 24 for each progress step and 32 at stop, and unknown
 * codes are only logged.
 */
package com.seltania.photosequence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import app.integrity.IntegrityGuard;
import com.seltania.utils.DebugLog;

final class CameraMessageHandler
    extends Handler {
    /**
     * The activity whose fields and methods the cases read and change; set once in the
     * constructor.
     */
    private PhotoSequence sequence;
    
    CameraMessageHandler(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        case 40:
            // The isFinishing check keeps this alert off an activity that is closing; message 2
            // below shows the same alert without that check.
            if (!sequence.isFinishing())
            {
                sequence.logError("PhotoSequence", "Unable to open camera preview");
                AndroidUtils.showAlertDialog(sequence, sequence.getString(StringIds.errorTitle), sequence.getString(StringIds.cameraUnavailable));
            }
            break;

        case 2:
            sequence.logError("PhotoSequence", "Unable to open camera");
            AndroidUtils.showAlertDialog(sequence, sequence.getString(StringIds.errorTitle), sequence.getString(StringIds.cameraUnavailable));
            break;

        case 36:
            sequence.showDialog(8);
            break;

        case 66:
            // Once the camera is open, the preview is attached to the surface holder when one
            // exists, and a surface that has not settled is logged but not waited for;
            // hideMediaAndApplySettings runs in both branches.
            if (sequence.surfaceHolder != null)
            {
                if (!sequence.surfaceReady)
                {
                    sequence.logError("PhotoSequence", "Starting camera preview before the surface settles");
                }
                sequence.setPreviewSurface(sequence.surfaceHolder);
            }
            else
            {
               sequence.logError("PhotoSequence", "We have opened the camera (first step) but still don't have a valid surfaceholder");
            }
            sequence.hideMediaAndApplySettings();
            break;

        case 34:
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sequence);
            // obj carries a String of supported sizes, reported with the device model only while
            // the AppAllResFirstRun preference is still true (its default), then cleared with a
            // synchronous commit; e.g. sizes "640x480" give "<model>:640x480". Later starts go
            // straight to the ready steps below.
            if (sp.getBoolean("AppAllResFirstRun", true))
            {
                String modelSizes = Build.MODEL + ":" + (String)message.obj;
                sequence.trackEvent("PhotoSettings", "ModelAllResSettings", modelSizes, 0);
                DebugLog.debug("PhotoSequence", "All res supported: " + modelSizes);
                sp.edit().putBoolean("AppAllResFirstRun", false).commit();
            }
            sequence.onCameraReady();
            ((ImageView)sequence.findViewById(ViewIds.previewPlaceholder)).setVisibility(View.GONE);
            sequence.markCameraReady();
            break;

        case 1:
            break;

        case 33:
            // Storage is checked on every message 33, whether or not dialog 6 is then shown.
            sequence.checkStorage();
            // flag 2 is ApplicationInfo.FLAG_DEBUGGABLE
            if (!DebugLog.isEnabled() && (IntegrityGuard.getApplicationInfo(sequence).flags & 2) != 0)
            {
                sequence.showDialog(6);
            }
            break;

        case 8:
            if (sequence.cameraManager != null)
            {
                // The dialog is shown only while fewer images are saved than were allocated, and
                // its max and progress are first set to 0 so a dialog kept from an earlier save
                // starts from zero.
                if (sequence.cameraManager.getNumberOfImagesSaved() < sequence.cameraManager.getNumberOfImagesAllocated())
                {
                    if (sequence.savingDialog != null)
                    {
                        sequence.savingDialog.setMax(0);
                        sequence.savingDialog.setProgress(0);
                    }
                    sequence.showDialog(PhotoSequence.DIALOG_SAVING_IMAGES_PROGRESS);
                }
            }
            else
                sequence.logError("PhotoSequence", "Invalid camera manager when starting to save frames");
            break;

        case 17:
            // arg1 is the count saved so far; the update is dropped while the dialog is missing or
            // not showing.
            int savedCount = message.arg1;
            if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
                sequence.savingDialog.setProgress(savedCount);
            break;

        case 16:
            int frameCount = message.arg1;
            String sequenceName = (String)message.obj;
            // arg1 is the saved frame count and obj the sequence name. One frame is tracked as
            // TakenTooFast1 and more as Taken, and both open the frames screen for that name; 0
            // frames show the long-press alert and delete the empty sequence. E.g. arg1 = 1 still
            // opens the viewer.
            if (frameCount > 0)
            {
                if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
                {
                    try
                    {
                        sequence.dismissDialog(PhotoSequence.DIALOG_SAVING_IMAGES_PROGRESS);
                    }
                    catch (IllegalArgumentException ignored) { }
                }
                if (frameCount > 1)
                {
                    sequence.trackEvent("PhotoSequence", "Taken", sequenceName, frameCount);
                } else
                {
                    sequence.trackEvent("PhotoSequence", "TakenTooFast1", sequenceName, frameCount);
                }
                Intent intent = new Intent(sequence, SequenceViewFrames.class);
                intent.putExtra("session_name", sequenceName);
                sequence.startActivity(intent);
            }
            else
            {
                sequence.showDialog(PhotoSequence.DIALOG_LONG_PRESS_ALERT);
                DebugLog.debug("PhotoSequence", "Deleting empty sequence " + sequenceName);
                sequence.trackEvent("PhotoSequence", "TakenTooFast0", sequenceName, frameCount);
                sequence.deleteSequence(sequenceName);
            }
            break;

        case 18:
            int abortedCount = message.arg1;
            String abortedName = (String)message.obj;
            DebugLog.debug("PhotoSequence", "Deleting aborted sequence " + abortedName);
            // The saving dialog that message 8 showed is dismissed as for a saved sequence.
            if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
            {
                try { sequence.dismissDialog(PhotoSequence.DIALOG_SAVING_IMAGES_PROGRESS); } catch (IllegalArgumentException ignored) { }
            }
            // The sequence is deleted whatever arg1 holds; the count only goes into the Abort
            // event.
            sequence.deleteSequence(abortedName);
            sequence.trackEvent("PhotoSequence", "Abort", abortedName, abortedCount);
            break;

        case 32:
            if (sequence.previewOverlay != null)
                sequence.previewOverlay.onCaptureStop();
            // Capture state is reset and the event tracked even when the overlay or shutter button
            // is null.
            sequence.resetCaptureState();
            if (sequence.shutterButton != null)
                sequence.shutterButton.setBackgroundResource(DrawableIds.shutterIdle);
            sequence.trackEvent("PhotoSequence", "CaptureStop", "", 0);
            break;

        case 20:
            int maxImages = message.arg1;
            if (sequence.previewOverlay != null)
                sequence.previewOverlay.onCaptureStart(maxImages);
            sequence.trackEvent("PhotoSequence", "CaptureStart", "", 0);
            break;

        case 24:
            // arg1 is progress for the overlay, arg2 is the most images a capture can hold, and obj
            // is an optional Integer sound index that defaults to 0.
            int imageCount = message.arg1;
            int maxImageCount = message.arg2;
            int soundIndex = 0;
            if (message.obj != null)
                soundIndex = ((Integer)message.obj).intValue();
            if (sequence.previewOverlay != null)
                sequence.previewOverlay.onCaptureProgress(imageCount);
            // playSound gets the sound index with the count and limit, e.g. obj null, arg1 3 and
            // arg2 10 give index 0 with 3 of 10.
            sequence.playSound(soundIndex, imageCount, maxImageCount);
            break;

        case 64:
            ToneGenerator generator = sequence.toneGenerator;
            // A null tone generator skips the beep without logging.
            if (generator != null)
                generator.startTone(ToneGenerator.TONE_PROP_BEEP2);
            break;

        case 4:
            DebugLog.debug("PhotoSequence", "Refreshing preview layout");
        	// obj must hold a non-null Double, since it is cast and unboxed before previewView is
        	// checked.
        	double aspectRatio = (Double)message.obj;
            if (sequence.previewView != null)
            {
                // The ratio goes to the frame layout looked up by id, and only when previewView
                // has been set.
                PreviewFrameLayout preview = (PreviewFrameLayout)sequence.findViewById(ViewIds.previewFrame);
                DebugLog.debug("PhotoSequence", "Setting aspect ratio to: " + aspectRatio);
                preview.setAspectRatio(aspectRatio);
            }
            break;
            
    	default:
    		sequence.logError("PhotoSequence", "Unknown message type " + message.what);
            break;
        }
    }
}

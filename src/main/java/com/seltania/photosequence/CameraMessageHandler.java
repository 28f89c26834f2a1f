package com.seltania.photosequence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.integrity.IntegrityGuard;
import com.seltania.utils.DebugLog;

/**
 * Main-thread dispatcher for camera and capture events, keyed by message.what.
 */
final class CameraMessageHandler
    extends Handler {
    private PhotoSequence sequence;
    
    CameraMessageHandler(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        case 40: // '('
            // No alert is shown while the activity is finishing.
            if (!sequence.isFinishing())
            {
                sequence.logError("PhotoSequence", "Unable to open camera preview");
                AndroidUtils.showAlertDialog(sequence, sequence.getString(StringIds.errorTitle), sequence.getString(StringIds.cameraUnavailable));
            }
            break;

        case 2: // '\002'
            sequence.logError("PhotoSequence", "Unable to open camera");
            AndroidUtils.showAlertDialog(sequence, sequence.getString(StringIds.errorTitle), sequence.getString(StringIds.cameraUnavailable));
            break;

        case 36: // '$'
            sequence.showDialog(8);
            break;

        case 66: // 'B'
            // The preview surface is attached only when a holder exists; settings are applied
            // either way.
            if (((PhotoSequence)sequence).surfaceHolder != null)
            {
                if (!sequence.surfaceReady)
                {
                    sequence.logError("PhotoSequence", "Starting camera preview before the surface settles");
                }
                sequence.setPreviewSurface(((PhotoSequence)sequence).surfaceHolder);
            }
            else
            {
               sequence.logError("PhotoSequence", "We have opened the camera (first step) but still don't have a valid surfaceholder");
            }
            sequence.hideMediaAndApplySettings();
            break;

        case 34: // '"'
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sequence);
            // Supported resolutions are reported once per install; the flag is then stored as
            // false.
            if (sp.getBoolean("AppAllResFirstRun", true))
            {
                String s5 = (new StringBuilder(String.valueOf(Build.MODEL))).append(":").append((String)message.obj).toString();
                sequence.trackEvent("PhotoSettings", "ModelAllResSettings", s5, 0);
                DebugLog.debug("PhotoSequence", (new StringBuilder("All res supported: ")).append(s5).toString());
                sp.edit().putBoolean("AppAllResFirstRun", false).commit();
            }
            sequence.onCameraReady();
            ((ImageView)sequence.findViewById(ViewIds.previewPlaceholder)).setVisibility(8);
            sequence.markCameraReady();
            break;

        case 1: // '\001'
            break;

        case 33: // '!'
            sequence.checkStorage();
            // flag 2 is ApplicationInfo.FLAG_DEBUGGABLE
            if (!DebugLog.isEnabled() && (IntegrityGuard.getApplicationInfo(sequence).flags & 2) != 0)
            {
                sequence.showDialog(6);
            }
            break;

        case 8: // '\b'
            if (((PhotoSequence)sequence).cameraManager != null)
            {
                // The saving dialog appears only when some allocated images are still unsaved; its
                // progress restarts at 0.
                if (((PhotoSequence)sequence).cameraManager.getNumberOfImagesSaved() < ((PhotoSequence)sequence).cameraManager.getNumberOfImagesAllocated())
                {
                    if (sequence.savingDialog != null)
                    {
                        sequence.savingDialog.setMax(0);
                        sequence.savingDialog.setProgress(0);
                    }
                    sequence.showDialog(0);
                }
            }
            else
                sequence.logError("PhotoSequence", "Invalid camera manager when starting to save frames");
            break;

        case 17: // '\021'
            // arg1 is the number of frames saved so far.
            int l = message.arg1;
            if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
                sequence.savingDialog.setProgress(l);
            break;

        case 16: // '\020'
            int i = message.arg1;
            String sequenceName = (String)message.obj;
            // arg1 is the frame count. With at least one frame the saved sequence is opened, with
            // none it is deleted.
            if (i > 0)
            {
                if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
                {
                    try
                    {
                        // The dialog may already be gone; the IllegalArgumentException from
                        // dismissing it is ignored.
                        sequence.dismissDialog(0);
                    }
                    catch (IllegalArgumentException illegalargumentexception) { }
                }
                // A single-frame sequence is tracked separately as too fast.
                if (i > 1)
                {
                    sequence.trackEvent("PhotoSequence", "Taken", sequenceName, i);
                } else
                {
                    sequence.trackEvent("PhotoSequence", "TakenTooFast1", sequenceName, i);
                }
                PhotoSequence photosequence = sequence;
                Intent intent = new Intent(((android.content.Context) (photosequence)), com.seltania.photosequence.SequenceViewFrames.class);
                intent.putExtra("session_name", sequenceName);
                photosequence.startActivity(intent);
            }
            else
            {
                sequence.showDialog(1);
                DebugLog.debug("PhotoSequence", (new StringBuilder("Deleting empty sequence ")).append(sequenceName).toString());
                sequence.trackEvent("PhotoSequence", "TakenTooFast0", sequenceName, i);
                sequence.saveSequence(sequenceName);
            }
            break;

        case 18: // '\022'
            // arg1 is the frame count reported for the aborted sequence, which is deleted.
            int j = message.arg1;
            String modelName = (String)message.obj;
            DebugLog.debug("PhotoSequence", (new StringBuilder("Deleting aborted sequence ")).append(modelName).toString());
            // The saving dialog that message 8 showed is dismissed as for a saved sequence.
            if (sequence.savingDialog != null && sequence.savingDialog.isShowing())
            {
                try { sequence.dismissDialog(0); } catch (IllegalArgumentException illegalargumentexception) { }
            }
            sequence.saveSequence(modelName);
            sequence.trackEvent("PhotoSequence", "Abort", modelName, j);
            break;

        case 32: // ' '
            if (((PhotoSequence)sequence).previewOverlay != null)
                ((PhotoSequence)sequence).previewOverlay.onCaptureStop();
            sequence.resetCaptureState();
            if (sequence.shutterButton != null)
                sequence.shutterButton.setBackgroundResource(DrawableIds.shutterIdle);
            sequence.trackEvent("PhotoSequence", "CaptureStop", "", 0);
            break;

        case 20: // '\024'
            int type = message.arg1;
            if (((PhotoSequence)sequence).previewOverlay != null)
                ((PhotoSequence)sequence).previewOverlay.onCaptureStart(type);
            sequence.trackEvent("PhotoSequence", "CaptureStart", "", 0);
            break;

        case 24: // '\030'
            // arg1 is progress for the overlay, arg2 is a second value, and obj is an optional
            // Integer code that defaults to 0.
            int x = message.arg1;
            int y = message.arg2;
            int code = 0;
            if (message.obj != null)
                code = ((Integer)message.obj).intValue();
            if (((PhotoSequence)sequence).previewOverlay != null)
                ((PhotoSequence)sequence).previewOverlay.onCaptureProgress(x);
            sequence.playSound(code, x, y);
            break;

        case 64: // '@'
            ToneGenerator generator = sequence.toneGenerator;
            if (generator != null)
                generator.startTone(28);
            break;

        case 4:
            DebugLog.debug("PhotoSequence", "Refreshing preview layout");
        	// obj must be a Double, or the cast fails.
        	double oldAspectRatio = (Double)message.obj;
            if (((PhotoSequence)sequence).previewView != null)
            {
                PreviewFrameLayout preview = (PreviewFrameLayout)sequence.findViewById(ViewIds.previewFrame);
                DebugLog.debug("PhotoSequence", (new StringBuilder("Setting aspect ratio to: ")).append(oldAspectRatio).toString());
                preview.setAspectRatio(oldAspectRatio);
            }
            break;
            
    	default:
    		sequence.logError("PhotoSequence", (new StringBuilder("Unknown message type ")).append(message.what).toString());
            break;
        }
    }
}

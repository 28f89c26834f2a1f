package com.seltania.photosequence;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seltania.utils.DebugLog;

import java.io.File;

final class SequenceViewFramesHandler extends Handler {
	private SequenceViewFrames frames;
	
	SequenceViewFramesHandler(SequenceViewFrames f) {
		frames = f;			
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message codes are sent by SequenceViewGLRenderer: 8 single save started, 1 progress, 2
		// sequence save started, 4 sequence saved, 16 single frame saved, 18 save error, 17
		// sequence save aborted.
		switch(msg.what) {
		case 8: 
			frames.showDialog(3);
			break;

		case 1: 
			// Only update the progress while the dialog is showing
			if(frames.progressDialog != null && frames.progressDialog.isShowing()) {
				int progress = msg.arg1;
				frames.progressDialog.setProgress(progress);
			}
			break;
		case 2: 
			// Set the max progress value to be the same as the number of items in sequence
			int max = msg.arg1;
			frames.showDialog(9);
			if(frames.progressDialog != null) {
				frames.progressDialog.setMax(max);
				frames.progressDialog.setProgress(0);
			}
			frames.glSurfaceView.setKeepScreenOn(true);
			break;
		case 4: {
				// Remove the progress dialog indicator if it is
				// still showing
				if(frames.progressDialog != null && frames.progressDialog.isShowing()) {
					try {
						frames.dismissDialog(9);
					}
					catch(IllegalArgumentException e) {
						// The dialog may already have been dismissed
					}
				}
				// The screen stays on from message 2 until the sequence finishes or is aborted.
				frames.glSurfaceView.setKeepScreenOn(false);
				String fileName = (String)msg.obj;
				// msg.obj holds the title of the new session, which is then opened.
				SequenceViewFrames.restartWithSession(frames, fileName);
			}
			break;
		case 16: {
				try {
					frames.dismissDialog(3);
				}
				catch(IllegalArgumentException e) {
					// The dialog may already have been dismissed
				}
				boolean shareImage = false;
				// arg1 is 1 only when the save job was marked dirty, meaning the saved frame is
				// shared instead of displayed.
				if(msg.arg1 == 1) {
					shareImage = true;
				}
				String fileName = (String)msg.obj;
				if(fileName != null) {
					if(shareImage) {
						// Share the saved image
						Intent intent = new Intent();
						Uri uri = Uri.fromFile(new File(fileName));
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						try {
							// A missing share target raises ActivityNotFoundException, which is
							// shown as a short toast instead of crashing.
							frames.startActivity(Intent.createChooser(intent, frames.getText(StringIds.shareChooserTitle)));
						}
						catch(ActivityNotFoundException e) {
							Toast.makeText(frames, StringIds.noShareApp, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						frames.onImageSaved(fileName);
					}
				} // if fileName
			}
			break;
		case 18:
			frames.showDialog(15);
			break;
		case 17: {
				// Remove the progress dialog indicator if it is
				// still showing
				if(frames.progressDialog != null && frames.progressDialog.isShowing()) {
					try {
						frames.dismissDialog(9);
					}
					catch(IllegalArgumentException e) {
						// The dialog may already have been dismissed
					}
				}

				// msg.obj holds the title of the partly written session, which is removed in the
				// background.
				String sessionName = (String)msg.obj;
				if(sessionName != null) {
					DebugLog.debug("SequenceViewFrames", "Deleting aborted sequence with fx " + sessionName);
					new FramesCleanupTask(frames).execute(new String[] {sessionName});
					frames.trackEvent("PhotoView", "GallerySequenceAbortSaveWithFX", sessionName, 0);	
				}
				else {
					frames.logError("SequenceViewFrames", "Error when deleting aborted sequence .. invalid sequence name");
				}
				frames.glSurfaceView.setKeepScreenOn(false);
				// Reopens the session that was showing before the aborted save.
				SequenceViewFrames.restartWithSession(frames, frames.sessionName);
			}
			break;
		default: 
			frames.logError("SequenceViewFrames", "Unknown message type " + msg.what);
			break;
		}
	}
}

package com.seltania.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.seltania.utils.DebugLog;

/**
 * MessageHandler: runs on the camera thread and carries out the
 * requests that CameraManager's request methods post.
 */
final class MessageHandler extends Handler {
	private static final String TAG = "CameraManager";
	private CameraManager manager = null;

	/**
	 * Built with no looper argument, so it serves the thread that constructs it.
	 */
	MessageHandler(CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:		// start the preview on the given surface
				manager.startPreview((SurfaceHolder)msg.obj, false);
				break;

			case 8:		// start capturing into the given output unit
				CameraManager.startCapturing(manager, (OutputFile)msg.obj);
				break;

			case 16:	// stop capturing and save
				CameraManager.stopCapturing(manager, false);
				break;

			case 17:	// release the camera and end this thread; the next getInstance builds a new one
				manager.releaseCamera();
				CameraManager.resetInstance();
				// quit drops any messages still queued, so nothing after this one runs on this
				// thread.
				Looper.myLooper().quit();
				break;

			case 18:	// open the camera, arg1 being the preview size policy
				// Stored before openCamera, so it is already in place while the camera opens.
				manager.previewSizePolicy = msg.arg1;
				manager.openCamera();
				break;

			case 20:	// set a camera parameter
				manager.setCameraParameter((CameraOption)msg.obj);
				break;

			case 32:	// pause or resume frame processing
				// msg.obj must be a Boolean: any other object throws ClassCastException, and null
				// a NullPointerException.
				manager.paused = ((Boolean)msg.obj).booleanValue();
				break;

			case 33:	// the preview shows a known issue: change its size
				manager.adjustPreviewSize();
				break;

			default:
				DebugLog.warn(TAG, "Unknown camera thread message " + msg.what);
				break;
		}
	}
}

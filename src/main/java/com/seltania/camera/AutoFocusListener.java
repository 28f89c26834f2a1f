package com.seltania.camera;

import android.hardware.Camera;
import android.os.Message;

/**
 * AutoFocusListener: records the result of an autofocus run and
 * tells the UI, which beeps (code 64).
 */
final class AutoFocusListener implements Camera.AutoFocusCallback {
	private CameraManager manager = null;

	AutoFocusListener(CameraManager manager) {
		this.manager = manager;
	}

	public final void onAutoFocus(boolean success, Camera camera) {
		// 3 focused, 4 failed: the states in which refocus may start again
		manager.focusState = success ? 3 : 4;
		// With no handler set no message goes out, but the focus state above is still updated.
		if (manager.callbackHandler != null) {
			// The message carries only its what code, with no argument or object.
			Message m = manager.callbackHandler.obtainMessage(64);
			manager.callbackHandler.sendMessage(m);
		}
	}
}

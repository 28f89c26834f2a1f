package com.seltania.camera;

import android.hardware.Camera;

/** Test access to the camera thread's package-private state. */
public final class CameraTestAccess {
	private CameraTestAccess() {}

	/**
	 * Lives in the camera package so that tests elsewhere can read the package-private field.
	 */
	public static Camera camera(CameraManager manager) {
		return manager.camera;
	}

	/** Waits until a released camera thread has dropped its instance. */
	public static void awaitReleased() throws InterruptedException {
		// Gives up silently after about 2 s (400 waits of 5 ms); a test that needs the release
		// must check for itself.
		for (int i = 0; i < 400 && CameraManager.sInstance != null; i++) Thread.sleep(5);
	}
}

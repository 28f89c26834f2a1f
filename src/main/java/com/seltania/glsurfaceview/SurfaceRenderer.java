package com.seltania.glsurfaceview;

/**
 * Renderer driven by GLSurfaceView on its GL thread.
 */
public interface SurfaceRenderer {
	void onSurfaceCreated();

	/**
	 * Can come more than once: after onSurfaceCreated and after every resize.
	 */
	void onSurfaceChanged(int width, int height);

	void onDrawFrame();
}

/*
 * Lets renderers implement the GL-free SurfaceRenderer interface: init selects a GLES 2 context,
 * and setRenderer wraps the SurfaceRenderer in a platform Renderer whose three callbacks forward
 * to it, dropping the GL10 and EGLConfig arguments.
 */
package com.seltania.glsurfaceview;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Android's GLSurfaceView asking for a GLES 2 context and driving a SurfaceRenderer, redrawn
 * continuously.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	public GLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Must run before setRenderer.
	 */
	public final void init() {
		setEGLContextClientVersion(2);
	}

	public final void setRenderer(final SurfaceRenderer renderer) {
		// The adapter keeps the final renderer and calls it from the platform's GL thread, so each
		// SurfaceRenderer method runs there.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				renderer.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				renderer.onDrawFrame();
			}
		});
	}
}

package com.seltania.photosequence;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test stand-in for the GL driver's limits. Robolectric's GLES20 shadow answers 0 to
 * glGetIntegerv; this one answers maxSize, the largest texture and renderbuffer side of a GPU.
 */
@Implements(GLES20.class)
public class ShadowGlLimits extends ShadowGLES20 {
	static int maxSize = 2048;

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		// Every pname gets maxSize, so all GL size limits the app asks for read the same value.
		params[offset] = maxSize;
	}
}

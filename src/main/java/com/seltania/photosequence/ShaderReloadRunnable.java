/*
 * When run, makes the effect at the captured shader index current through
 * sequenceRenderer.setCurrentFx; the index is fixed at construction.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class ShaderReloadRunnable implements Runnable {
	private final int shaderIndex;
	
	private SequenceViewFrames frames = null;

	ShaderReloadRunnable(SequenceViewFrames frames, int shaderIndex) {
		this.frames = frames;
		this.shaderIndex = shaderIndex;
	}

	public final void run() {
		DebugLog.debug("SequenceViewFrames", "Reloading shader for sequence view");
		frames.sequenceRenderer.setCurrentFx(shaderIndex);
	}
}

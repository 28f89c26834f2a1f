/*
 * When run, passes the SaveJob captured at construction to sequenceRenderer.startSaveJob;
 * sequenceRenderer must already be set.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class SaveWithFxRunnable implements Runnable {
	private final SaveJob saveJob;

	private SequenceViewFrames frames = null;

	SaveWithFxRunnable(SequenceViewFrames frames, SaveJob saveJob) {
		this.frames = frames;
		this.saveJob = saveJob;
	}

	public final void run() {
		DebugLog.debug("SequenceViewFrames", "Continuing saving images with fx");
		frames.sequenceRenderer.startSaveJob(saveJob);
	}
}

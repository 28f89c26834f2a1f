/*
 * Captures a width and height and, when run, passes them to sequenceRenderer.setFrameSize;
 * sequenceRenderer must be non-null by then.
 */
package com.seltania.photosequence;

import com.seltania.utils.DebugLog;

final class RendererDataRunnable implements Runnable {
  private final int width;
  private final int height;
  private SequenceViewFrames frames = null;

  RendererDataRunnable(SequenceViewFrames frames, int width, int height) {
    this.frames = frames;
    this.width = width;
    this.height = height;
  }

  public final void run() {
	DebugLog.debug("SequenceViewFrames", "Setting data for renderer");
    frames.sequenceRenderer.setFrameSize(width, height);
  }
}

/*
 * When run, hands the bitmap captured at construction to sequenceRenderer.setSourceBitmap; the
 * bitmap is held by reference, so recycling it before then would pass a recycled bitmap.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

import com.seltania.utils.DebugLog;

final class TextureLoadRunnable implements Runnable {
  private final Bitmap bitmap;
  private final int index;
  private SequenceViewFrames frames = null;

  TextureLoadRunnable(SequenceViewFrames frames, Bitmap bitmap, int index) {
    this.frames = frames;
    this.bitmap = bitmap;
	this.index = index;
  }

  public final void run() {
	DebugLog.debug("SequenceViewFrames", "Loading texture for sequence view");
	frames.sequenceRenderer.setSourceBitmap(bitmap);
  }
}

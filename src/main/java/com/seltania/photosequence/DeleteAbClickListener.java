/*
 * Popup button handler that, when a frame is selected, starts a background delete with action code
 * 2, which DeleteFramesTask turns into deleteFirstFrames on the session; a negative selection is
 * only logged.
 */
package com.seltania.photosequence;

import android.view.View;

final class DeleteAbClickListener implements View.OnClickListener {
  private SequenceViewFrames frames = null;

  DeleteAbClickListener(SequenceViewFrames frames) {
    this.frames = frames;
  }

  public final void onClick(View view) {
    if (frames.selectedIndex >= 0) {
      frames.trackEvent("PhotoView", "GallerySequenceQBDeleteAB", "", frames.selectedIndex);
      DeleteRequest delReq = new DeleteRequest(2, frames.sessionName, frames.selectedIndex);
      new DeleteFramesTask(frames).execute(new DeleteRequest[]{delReq});
    }  else {
      frames.logError("SequenceViewFrames", "Invalid image context item idx: " + frames.selectedIndex);
    }
    // The popup release is scheduled on both paths, so the popup goes away even when nothing was
    // deleted.
    SequenceViewFrames.schedulePopupRelease(frames, frames.actionPopup);
  }
}

package com.seltania.photosequence;

import android.view.View;

/**
 * Saves the selected frame, unless the renderer is busy in a nonzero mode, when dialog 13 is shown
 * instead.
 */
final class SaveFrameClickListener implements View.OnClickListener {
  private SequenceViewFrames frames = null;

  SaveFrameClickListener(SequenceViewFrames frames) {
    this.frames = frames;
  }

  public final void onClick(View view) {
    if ((frames.sequenceRenderer != null) && (frames.sequenceRenderer.getMode() != 0) && (frames.isBusy())) {
      frames.dismissPopup(frames.actionPopup);
      frames.showDialog(13);
    } else {
      // Each failed precondition is logged; the popup is dismissed in every branch.
      if (frames.selectedIndex >= 0) {
        if ((frames.sequenceManager != null) && (frames.sessionName != null)) {
          Sequence currSession = frames.sequenceManager.getSession(frames.sessionName);
          if ((currSession != null) && (frames.selectedIndex >= 0)) {
            if (frames.canSave(currSession)) {
              frames.trackEvent("PhotoView", "GallerySequenceQBSave", "", frames.selectedIndex);
              // Output goes to a subdirectory named after the session inside the sequence
              // directory.
              String outputDir = frames.getSequenceDirectory().toString() +  "/"+ frames.sessionName;
              frames.postSequenceTask(currSession, frames.selectedIndex, outputDir);
            }
          } else {
            frames.logError("SequenceViewFrames", "Invalid sequence or sequence index when saving frame");
          }
        } else {
          frames.logError("SequenceViewFrames", "Invalid sequence manager or sequencename when saving frame");
        }
      } else {
        frames.logError("SequenceViewFrames", "Invalid image context item idx: " + frames.selectedIndex);
      }
      frames.dismissPopup(frames.actionPopup);
    }
  }
}

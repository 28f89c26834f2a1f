/*
 * Handles the popup's save button: after the effect check, it validates the selection, manager,
 * session name and session, checks storage, then hands the frame to postFrameSave with a
 * per-session output directory. Each failed check logs an error, and the popup release is
 * scheduled on every path.
 */
package com.seltania.photosequence;

import android.view.View;

/**
 * Saves the selected frame, unless the lite version has an effect on, when upgrade dialog 13 is
 * shown instead.
 */
final class SaveFrameClickListener implements View.OnClickListener {
  private SequenceViewFrames frames = null;

  SaveFrameClickListener(SequenceViewFrames frames) {
    this.frames = frames;
  }

  public final void onClick(View view) {
    // Any effect index other than 0 counts as an effect; with no renderer this check is skipped
    // and the save goes ahead.
    if ((frames.sequenceRenderer != null) && (frames.sequenceRenderer.getCurrentFxIndex() != 0) && (frames.isLiteVersion())) {
      SequenceViewFrames.schedulePopupRelease(frames, frames.actionPopup);
      frames.showDialog(13);
    } else {
      if (frames.selectedIndex >= 0) {
        if ((frames.sequenceManager != null) && (frames.sessionName != null)) {
          Sequence currSession = frames.sequenceManager.getSession(frames.sessionName);
          if ((currSession != null) && (frames.selectedIndex >= 0)) {
            // When storage is short, nothing is saved and nothing is logged here.
            if (SequenceViewFrames.hasStorageForFrame(frames, currSession)) {
              frames.trackEvent("PhotoView", "GallerySequenceQBSave", "", frames.selectedIndex);
              // Appends the session name to the sequence directory, so session "abc" saves under
              // .../abc.
              String outputDir = frames.getSequenceDirectory().toString() +  "/"+ frames.sessionName;
              frames.postFrameSave(currSession, frames.selectedIndex, outputDir);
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
      SequenceViewFrames.schedulePopupRelease(frames, frames.actionPopup);
    }
  }
}

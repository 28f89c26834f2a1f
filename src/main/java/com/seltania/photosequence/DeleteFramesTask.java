/*
 * Runs a frame deletion off the UI thread and then restores the selection in SequenceViewFrames.
 * onPreExecute stamps the start time and shows dialog 4, doInBackground applies the first
 * DeleteRequest to its session, and onPostExecute moves the selection, refreshes the gallery,
 * dismisses the dialog and reports the elapsed time. Each instance can be executed once, as
 * AsyncTask requires.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

import com.seltania.utils.DebugLog;

import java.util.Date;

final class DeleteFramesTask extends AsyncTask {

	private SequenceViewFrames frames = null;
	private Date startTime = null;

	protected final Object doInBackground(Object... params) {
		DeleteRequest[] deleteRequests = (DeleteRequest[]) params;
		SequenceManager manager = SequenceManager.getInstance();
		DeleteRequest deleteRequest = deleteRequests[0];

		// Nothing is deleted unless the session has more than one frame; the request is returned
		// either way, so onPostExecute still updates the selection.
		if (manager.getSession(deleteRequest.sequenceName).size() > 1) {
			if (deleteRequest.action == 1) {
				manager.getSession(deleteRequest.sequenceName).deleteFrame(deleteRequest.index);
			} else if (deleteRequest.action == 2) {
				manager.getSession(deleteRequest.sequenceName).deleteFirstFrames(deleteRequest.index);
			} else if (deleteRequest.action == 3) {
				manager.getSession(deleteRequest.sequenceName).deleteFramesAfter(deleteRequest.index);
			}
		}
		return deleteRequest;
	}

	protected final void onPostExecute(Object result) {
		DeleteRequest delReq = (DeleteRequest) result;
		if (delReq != null) {
			int action = delReq.action;

			int newSelection = delReq.index;
			if (frames.sequenceManager != null) {
				if (action == 1) {
					// Action 1 moves the selection one frame back, clamped at 0: deleting index 3
					// selects 2, deleting index 0 keeps 0.
					if (newSelection > 0) {
						newSelection--;
					} else {
						newSelection = 0;
					}
				} else if (action == 2) {
					newSelection = 0;
				} else if (action != 3) {
					newSelection = 0;
				}

				frames.selectedIndex = newSelection;
				frames.frameGallery.selectItem(newSelection);
				((RecycledGalleryAdapter) frames.frameGallery.getGalleryAdapter()).notifyDataSetChanged();
				// Index 0 is also shown explicitly through refreshSelectedImage.
				if (newSelection == 0) {
					frames.refreshSelectedImage(newSelection);
				}
			}
		}

		try {
			// dismissDialog throws IllegalArgumentException when dialog 4 is not showing; that
			// case is ignored.
			frames.dismissDialog(4);
		} catch (IllegalArgumentException iae) {
		}

		Date endTime = new Date();
		// Date difference in milliseconds: a 250 ms run logs 250.0ms and sends 250000 as the event
		// value.
		double diff = endTime.getTime() - startTime.getTime();
		DebugLog.debug("SequenceViewFrames", "Deleting frames completed in " + diff+"ms");
		frames.trackEvent("PhotoView", "GallerySequenceDeletingInNanosec", "", (int) (diff * 1000));
	}

	DeleteFramesTask(SequenceViewFrames frames) {
		this.frames = frames;
	}

	/**
	 * Runs on the UI thread before doInBackground, so startTime is set before onPostExecute reads
	 * it.
	 */
	protected final void onPreExecute() {
		startTime = new Date();
		frames.showDialog(4);
	}
}

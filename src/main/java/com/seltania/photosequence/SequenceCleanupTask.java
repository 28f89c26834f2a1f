/*
 * Removes one session, named by the first execute argument, from the SequenceManager singleton off
 * the UI thread.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

public class SequenceCleanupTask extends AsyncTask {

	public SequenceCleanupTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {

		SequenceManager.getInstance().removeSession((String)params[0]);
		return null;
	}
}

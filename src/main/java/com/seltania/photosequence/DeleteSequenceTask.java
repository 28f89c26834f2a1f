package com.seltania.photosequence;

import android.os.AsyncTask;

/**
 * Rotates the session named by the first string parameter off the UI thread.
 */
public class DeleteSequenceTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... arg0) {
		String[] params = (String[])arg0;
		SequenceManager.getInstance().rotateSession(params[0]);
		return null;
	}
}

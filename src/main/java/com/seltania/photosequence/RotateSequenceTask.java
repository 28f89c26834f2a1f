/*
 * Rotates, off the UI thread, the session named by the first element of a String[] argument.
 */
package com.seltania.photosequence;

import android.os.AsyncTask;

public class RotateSequenceTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... params) {
		String[] names = (String[])params;
		SequenceManager.getInstance().rotateSession(names[0]);
		return null;
	}
}

package com.seltania.photosequence;

import android.os.AsyncTask;

public class SequenceCleanupTask extends AsyncTask {

	public SequenceCleanupTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {

		String[] paths = (String[])params;
		// Only the first path is removed; params must hold at least one String.
		SequenceManager.getInstance().removeSession(paths[0]);
		return null;
	}
}

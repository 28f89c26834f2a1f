package com.seltania.photosequence;

/**
 * The sequence that a load task loads, and the range of its frames from start to end (both -1
 * for all frames).
 */
final class LoadParams {
	String sessionName = null;
	int start = -1;
	int end = -1;

	/**
	 * The -1 defaults above are always replaced here, by whatever the caller passes.
	 */
	LoadParams(String sessionName, int start, int end) {
		this.sessionName = sessionName;
		this.start = start;
		this.end = end;
	}
}

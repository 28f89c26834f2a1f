package com.seltania.photosequence;

/**
 * A request to delete frames of a sequence. Action 1 deletes the frame at index, 2 the frames
 * before it, 3 the frames after it.
 */
final class DeleteRequest {
	/**
	 * All fields are final, so a request never changes once made.
	 */
	final int action;
	final String sequenceName;
	final int index;

	DeleteRequest(int action, String sequenceName, int index) {
		this.action = action;
		this.sequenceName = sequenceName;
		this.index = index;
	}
}

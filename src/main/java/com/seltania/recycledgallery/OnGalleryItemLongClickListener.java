package com.seltania.recycledgallery;

/**
 * Told which item of the gallery was long pressed; returns true when it used the press.
 */
public interface OnGalleryItemLongClickListener {
	/**
	 * Returning false leaves the press to the gallery's default handling.
	 */
	boolean onItemLongClick(int position, long id);
}

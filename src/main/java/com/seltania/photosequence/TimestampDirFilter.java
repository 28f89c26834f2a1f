/*
 * Accepts only directories whose names both formatTimestamp calls, with false and with true, parse
 * without throwing; plain files are rejected.
 */
package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

final class TimestampDirFilter implements FileFilter  {
	private SequenceGallery gallery = null;

	TimestampDirFilter(SequenceGallery gallery) {
		this.gallery = gallery;
	}

	public final boolean accept(File pathName) {
		if (pathName.isDirectory()) {
			try {
				gallery.formatTimestamp(pathName.getName(), false);
				gallery.formatTimestamp(pathName.getName(), true);
				return true;
			} catch (Exception e) {
				gallery.logError("SequenceGallery", "Found a directory that is not converible to a timestamp: " + pathName.getName());
				return false;
			}
		}
		return false;
	}
}

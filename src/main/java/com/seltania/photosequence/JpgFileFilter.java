/*
 * Accepts non-directory files whose names end with the case-sensitive suffix .jpg; directories are
 * always rejected.
 */
package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

final class JpgFileFilter implements FileFilter {
	private SequenceManager manager = null;

	JpgFileFilter(SequenceManager manager) {
		this.manager = manager;
	}

	public final boolean accept(File pathName) {
		if (pathName.isDirectory()) {
				return false;
		}
		return pathName.getName().endsWith(".jpg");
	}
}

/*
 * Accepts plain files whose names end in .jpg, rejecting directories and names ending in _m.jpg;
 * matching is case-sensitive.
 */
package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

final class JpegFileFilter implements FileFilter {
	private SequenceGalleryAdapter owner = null;
	
	JpegFileFilter(SequenceGalleryAdapter owner) {
		this.owner = owner;
	}
	
	public final boolean accept(File file) {
		if (file.isDirectory()) { 
    		return false;
    	}
    	if (file.getName().endsWith("_m.jpg")) {
    		return false;
    	}
    	return file.getName().endsWith(".jpg");
	}
}

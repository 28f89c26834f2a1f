/*
 * Pairs a session directory with its thumbnail directory and orders instances newest first by
 * reading each directory name as a millisecond timestamp: names 2000 and 1000 compare as -1,
 * putting 2000 first.
 */
package com.seltania.photosequence;

import java.io.File;
import java.sql.Date;

final class SequenceInfo implements Comparable {
    File dir = null;
    File thumbDir = null;
    
    public SequenceInfo (File inputDir, File inputThumbDir) {
    	this.dir = inputDir;
    	this.thumbDir = inputThumbDir;
    }
    
	public final int compareTo (Object o) {
    	int retval = 0;
    	if (!(o instanceof SequenceInfo)) {
    		throw new ClassCastException("Not a valid SequenceInfo object!!");
    	}
    	SequenceInfo other = (SequenceInfo) o;
    	String thisDirStr = this.dir.getName();
    	String otherDirStr = other.dir.getName();
    	Date thisDirDate = null; Date otherDirDate = null;
    	try {
    		thisDirDate = new Date(Long.parseLong(thisDirStr));
    		otherDirDate = new Date(Long.parseLong(otherDirStr));	
    	} catch (Exception e) {
    		return retval;
    	}
    	if (thisDirDate.after(otherDirDate)) {
    		retval = -1;
    	} else if (thisDirDate.before(otherDirDate)) {
    		retval = 1;
    	} else {
    		retval = 0;
    	}
    	return retval;
    }
    
}

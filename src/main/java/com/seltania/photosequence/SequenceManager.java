package com.seltania.photosequence;

import android.media.ExifInterface;
import android.os.Environment;

import com.seltania.camera.CameraManager;
import com.seltania.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public final class SequenceManager {    
    /** PhotoSequence Session list. */
    private HashMap sessions = null;
    
    /** The singleton */
    private static SequenceManager instance = null;
    
    /**
     * Protected constructor
     */
    protected SequenceManager() {
    	this.sessions = new HashMap();
    }
    
    /**
     * Get the singleton instance.
     *
     * @return The shared SequenceManager.
     */
    public static SequenceManager getInstance() {
    	// Locking on the class keeps two threads from each creating their own manager on first
    	// use.
    	synchronized (SequenceManager.class) {
			if (instance == null) {
				instance = new SequenceManager();
			}
			return instance;
		}
    }
    
    public final void recycleAll() {
        synchronized(this) {
            // The lock on this manager stops the session map from changing during the walk;
            // clearing afterwards drops every recycled sequence.
            Set<Entry<String, Sequence>> entries = sessions.entrySet();
            Iterator<Entry<String, Sequence>> iter = entries.iterator();
            // Recycle all currently open sessions
            while (iter.hasNext()) {
                Entry<String, Sequence> entry = iter.next();
                entry.getValue().recycle();
            }
            sessions.clear();
        }        
    }
    
    public final void trimAll() {
        synchronized(this) {
            Set<Entry<String, Sequence>> entries = sessions.entrySet();
            Iterator<Entry<String, Sequence>> iter = entries.iterator();

            // Release the bitmap cache of all currently open sessions
            while (iter.hasNext()) {
                Entry<String, Sequence> entry = iter.next();
                // Only the bitmap caches are released; the sessions and their frame lists stay
                // loaded.
                entry.getValue().recycleCache();
            }
        }        
    }
    
    /**
     * Load a session and add it to this manager.
     *
     * @param sessionName
     * @return true if the session was already loaded
     */
    public final boolean addSession(String sessionName) {
        // Only load the session if it hasn't yet been loaded
		Sequence session = (Sequence) sessions.get(sessionName);
		boolean alreadyThere = false;
		if (session == null) {			
			// The empty sequence is put in the map before loading because loadSession looks it up
			// by name.
			sessions.put(sessionName, new Sequence(sessionName));
			loadSession(sessionName, false, -1, -1);
		} else {
			DebugLog.debug("SequenceManager", "Sequence is already in the sequence manager: " + sessionName);
			alreadyThere = true;
		}
		return alreadyThere;
    }

    public final boolean addSessionFromInfo(LoadParams info) {
    	// Only load the session if it hasn't yet been loaded
		Sequence session = (Sequence) sessions.get(info.sessionName);
		boolean alreadyThere = false;
		if (session == null) {			
			sessions.put(info.sessionName, new Sequence(info.sessionName));
			loadSession(info.sessionName, false, info.start, info.end);
		} else {
			DebugLog.debug("SequenceManager", "Sequence is already in the sequence manager: " + info.sessionName);
			alreadyThere = true;
		}
		return alreadyThere;		
    }

    /**
     * Load a session without caching its thumbnails and add it to this manager.
     *
     * @param sessionName
     * @return true if the session was already loaded
     */
    public final boolean addReadOnlySession(String sessionName) {
        // Only load the session if it hasn't yet been loaded
		Sequence session = (Sequence) sessions.get(sessionName);
		boolean alreadyThere = false;
		if (session == null) {
			sessions.put(sessionName, new Sequence(sessionName));
			loadSession(sessionName, true, -1, -1);
		} else {
			DebugLog.debug("SequenceManager", "Sequence is already in the sequence manager: " + sessionName);
			alreadyThere = true;
		}
		return alreadyThere;
    }

    /**
     * Delete the folder of a session and remove the session from this manager.
     *
     * @param sessionName
     */
    public final void removeSession(String sessionName) {
		// The folder is built before the lookup so it can be deleted even when no session for it
		// is loaded.
		File folder = new File(PhotoSequence.getCameraDir().toString() + "/" + sessionName);
        Sequence session = (Sequence) sessions.get(sessionName);
		if (session != null) {
			deleteRecursive(folder);
	        sessions.remove(sessionName);
		} else {
			// Session not there, but maybe the directory is there...
			DebugLog.debug("SequenceManager", "Trying to remove a session name not in this session manager: " + sessionName);
			if (folder.isDirectory()) {
		    	deleteRecursive(folder);
			} else {
				DebugLog.warn("SequenceManager", "Trying to delete a session not in the sequence manager and not on sd card: " + sessionName);
			}
		}        
    }

    /**
     * Rotate the frames of a session, their thumbnails and micro thumbnails by 90 degrees.
     *
     * @param sessionName
     */
    public final void rotateSession(String sessionName) {
		File folder = new File(PhotoSequence.getSequenceFilePath(sessionName));
		String prefix = "PS";
    	JpegFileFilter2 filter = new JpegFileFilter2(this);
    	File thumbFolder = SequenceManager.getThumbnailDir(sessionName);
		File[] frameFiles = folder.listFiles(filter);
		int found = 0;
		int i = 0;
		boolean done = false;
		// Frames are named PS000.jpg, PS001.jpg and so on. Gaps in numbering are skipped, and the
		// scan stops after PS1000 even if files remain, so it always ends.
		while (!done && i < frameFiles.length) {
			String filename = String.format("%s%03d.jpg", prefix, found);
			String fullname = String.format("%s/%s%03d.jpg", folder.getAbsolutePath(), prefix, found);
			String thumbnailname = String.format("%s/%s%03d.jpg", thumbFolder.getAbsolutePath(), prefix, found);
			String microthumbnailname = String.format("%s/%s%03d_m.jpg", thumbFolder.getAbsolutePath(), prefix, found);
			boolean exists = false;
			for (File file : frameFiles) {
				if (file.getName().equals(filename)) {
					exists = true;
					break;
				}
			}
			if (exists) {
				DebugLog.debug("SequenceManager", "File to rotate: " + filename);
				// The full image, its thumbnail and its micro thumbnail all get the same
				// orientation step so they stay in agreement.
				rotateExif(fullname);
				DebugLog.debug("SequenceManager", "File to rotate: " + thumbnailname);
				rotateExif(thumbnailname);
				DebugLog.debug("SequenceManager", "File to rotate: " + microthumbnailname);
				rotateExif(microthumbnailname);
				// Found this file, check the next one
				i++;
			} else {
				DebugLog.debug("SequenceManager", "Found file out of sequence... ignoring: " + filename);			
			}
			found++;
			if (found > 1000) {
				done = true;
			}
		}
    }
    
    private static void rotateExif(String fullname) {
    	ExifInterface exifData = null;
    	try {
    		exifData = new ExifInterface(fullname);
    	} catch (IOException e) {
    		DebugLog.error("SequenceManager", "Unable to decode bitmap when rotating. Error fetching exif data");
    		return;
		}
		int orientation = exifData != null ? exifData.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_UNDEFINED;
		// Each case moves the orientation a quarter turn clockwise: normal goes to 90, 90 to 180,
		// 180 to 270, 270 back to normal. Unknown values become 90.
		switch (orientation) {
	    	case ExifInterface.ORIENTATION_ROTATE_270: exifData.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL)); break;
	    	case ExifInterface.ORIENTATION_ROTATE_90: exifData.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180)); break;
	    	case ExifInterface.ORIENTATION_ROTATE_180: exifData.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270)); break;
	    	case ExifInterface.ORIENTATION_NORMAL: exifData.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)); break;
	    	default: exifData.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)); break;
    	}
    	try {
			exifData.saveAttributes();
		} catch (IOException e) {
			DebugLog.error("SequenceManager", "Error while saving exif tags for file " + fullname);		
		}    	
    }

    /**
     * Delete a folder and all of its content.
     *
     * @param folder
     */
    private void deleteRecursive(File folder) {
    	DebugLog.debug("SequenceManager", "DELETEPREVIOUS TOP" +folder.getPath());
    	if (folder.isDirectory())
    	{
    		String files[]=folder.list();
    		// Children are deleted first, because File.delete removes only an empty directory.
    		for(int i=0;i<files.length;i++)
    		{
    			File f=new File(folder,files[i]);
    			if(f.isDirectory())
    			{
    				DebugLog.debug("SequenceManager","Recursive Call" +f.getPath());
    				deleteRecursive(f);
    			}
    			else
    			{
    				DebugLog.debug("SequenceManager","Delete File" +f.getPath());
    				boolean deleted=f.delete();
    				if(!deleted)
    					DebugLog.debug("SequenceManager","DELETE FAIL");
    			}
    		}
    		folder.delete();
    	}
    }

    /**
     * Load the frames of a session, optionally only those from start to end.
     *
     * @param sessionName
     * @param readOnly if true, thumbnails are not cached
     * @param start first frame index, or -1 for all frames
     * @param end last frame index, or -1 for all frames
     * @return true if at least one thumbnail was loaded
     */
    private boolean loadSession(String sessionName, boolean readOnly, int start, int end) {
		File folder = new File(PhotoSequence.getSequenceFilePath(sessionName));
		String prefix = "PS";
    	JpgFileFilter filter = new JpgFileFilter(this);
		boolean previewsAvailable = false;
        Sequence session = (Sequence) sessions.get(sessionName);
    	File thumbFolder = SequenceManager.getThumbnailDir(sessionName);
		File[] frameFiles = folder.listFiles(filter);
		int found = 0;
		int i = 0;
		boolean done = false;
		// i counts the matched frames and found counts the names tried. The range start to end
		// applies to i, so with start 2 and end 4 the third to fifth existing frames load,
		// whatever their numbers.
		while (!done && i < frameFiles.length) {
			String filename = String.format("%s%03d.jpg", prefix, found);
			String microthumbname = String.format("%s%03d_m.jpg", prefix, found);
			boolean exists = false;
			int j = 0;
			File file = null;
			for (j = 0; j < frameFiles.length; j++) {
				file = frameFiles[j];
				if (file.getName().equals(filename)) {
					exists = true;
					break;
				}
			}
			if (exists) {
				DebugLog.debug("SequenceManager", "File to preview: " + filename);
				// If both bounds are -1, every frame loads.
				if ((start == -1 && end == -1) || (start <= i && i <= end)) {
					previewsAvailable |= session.addFrame(thumbFolder, file, microthumbname, readOnly);
				}
				// Found this file, check the next one
				i++;
			} else {
				DebugLog.debug("SequenceManager", "Found file out of sequence... ignoring: " + filename);			
			}
			found++;
			if (found > 1000) {
				done = true;
			}
		}
		return previewsAvailable;
    }
    
    /**
     * Get a session
     *
     * @param name Session name.
     * @return The Session available.
     */
    public final Sequence getSession(String name) {
		Sequence session;
		if (sessions.get(name) != null) {
			session = (Sequence)sessions.get(name);
		} else {
			DebugLog.warn("SequenceManager", "Invalid session: " + name);
			session = null;
		}
		return session;
    }

    /**
     * Get the thumbnail folder of a session, creating it if needed.
     *
     * @return The thumbnail folder.
     */
    public static File getThumbnailDir(String sessionName) {
        // mkdirs is called on every call, so callers always get an existing folder when storage is
        // writable.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + "data/PhotoSequencePro" + "/" + CameraManager.getFolderName() + "/" + sessionName + "/" + "thumbnails");
		dir.mkdirs();
        return dir;
    }
    
}

/*
 * Holds the ordered frames of one session together with a bounded cache of decoded thumbnail
 * bitmaps keyed by thumbnail path. addFrame appends frames in load order, the getters read them by
 * index, and the delete methods remove them from disk and list. Once the cache is full it evicts
 * the entry with the oldest access stamp. Only recycle and recycleCache take the object's lock.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

import com.seltania.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

final class Sequence {
    
    /** The session name */
	private String name = null;
	
	/** List of frames composing the sequence */
	private ArrayList<CapturedFrame> frames = null;

	/** Bitmap Cache */
	private int bitmapCacheSize = 0;
	/**
	 * Maps a thumbnail path to its BitmapHolder; the value kept via setRefCount is an access stamp
	 * taken from bitmapCacheCounter.
	 */
	private HashMap bitmapCache = null;
	/**
	 * Grows by one on every cache insert or hit, so a larger stamp means more recent use; it is
	 * reset to 0 whenever the cache is emptied.
	 */
	private int bitmapCacheCounter = 0;
	
	public Sequence(String name) {
		this.name = name;
		this.frames = new ArrayList<CapturedFrame>();
		// Capacity is an entry count, half the maximum heap in whole megabytes: a 64 MB heap
		// allows 32 cached bitmaps, whatever their size.
		bitmapCacheSize = (int)(Runtime.getRuntime().maxMemory() / 2 / 1024f / 1024f);
		DebugLog.debug("Sequence", "BitmapCacheSize is " + bitmapCacheSize);		
		bitmapCache = new HashMap(bitmapCacheSize);
		bitmapCacheCounter = 0;
	}
		
	public final String getName() {
		return name;
	}
	
    public final void recycle() {
        synchronized(this) {
	        Iterator<CapturedFrame> iter = frames.iterator();
	        while (iter.hasNext()) {
	        	CapturedFrame frame = iter.next();
	        	frame.release();
	        }
	        frames.clear();
	        
            Collection<BitmapHolder> items = bitmapCache.values();
            Iterator<BitmapHolder> cacheIter = items.iterator();

            // Recycle all cached bitmaps
            while (cacheIter.hasNext()) {
                BitmapHolder entry = cacheIter.next();
                entry.recycle();
            }
            bitmapCache.clear();
            bitmapCacheCounter = 0;
        }        
    }
    
    /**
     * Unlike recycle, detaches cached bitmaps instead of recycling them and keeps the frame list,
     * so frames stay readable and can be cached again.
     */
    public final void recycleCache() {
        synchronized(this) {
            Collection<BitmapHolder> items = bitmapCache.values();
            Iterator<BitmapHolder> cacheIter = items.iterator();

            // Detach all cached bitmaps
            while (cacheIter.hasNext()) {
                BitmapHolder entry = cacheIter.next();
                entry.detach();
            }
            bitmapCache.clear();
            bitmapCacheCounter = 0;
        }
    }
    
	public final Bitmap getBitmap(int location) {
		return loadFrameBitmap(location);
	}

	/**
	 * Decodes the full-size frame from disk on every call without caching; an index outside 0 to
	 * size-1 yields null.
	 */
	public final Bitmap getFrameImage(int location) {
		Bitmap bitmap = null;
		if (location < frames.size() && location >= 0) {
			bitmap = AndroidUtils.decodeOrientedBitmap(frames.get(location).getFramePath());
		}
		return bitmap;
	}
	
	public final Bitmap getMicroThumbnail(int location) {
		Bitmap bitmap = null;
		if (location < frames.size() && location >= 0) {
			bitmap = AndroidUtils.decodeOrientedBitmap(frames.get(location).getMicroThumbnailPath());
		}
		return bitmap;
	}
	
	public final Bitmap getCachedBitmap(int location) {
		return loadFrameBitmap(location);
	}
	
	/**
	 * Prefers the preview held by the frame and uses the thumbnail cache only when that is null;
	 * out-of-range indexes return null.
	 */
	private Bitmap loadFrameBitmap(int location) {
		Bitmap bitmap = null;
		if (location < frames.size() && location >= 0) {
			bitmap = frames.get(location).getPreview();
			if (bitmap == null) {
				bitmap = loadBitmapIntoCache(location);
			}
		}
		return bitmap;		
	}
	
	public final Bitmap getPlaceholder(int location) {
		Bitmap bitmap = null;
		if (location < frames.size() && location >= 0) {
			bitmap = frames.get(location).getMicroThumbnail();
		}
		return bitmap;
	}
	
	/**
	 * A hit gives the entry a fresh stamp. A miss on a full cache evicts the smallest stamp: with
	 * stamps A=0, B=1, C=2 and the counter at 3, a hit on A makes it 3, so the next miss evicts B.
	 * No victim is found only when the map is empty.
	 */
	private Bitmap loadBitmapIntoCache(int location) {
		String filepath = frames.get(location).getThumbnailPath();
		BitmapHolder holder = (BitmapHolder) bitmapCache.get(filepath);
		Bitmap bitmap = null;
		if (holder != null) {
			holder.setRefCount(bitmapCacheCounter++);
			bitmap = holder.getBitmap();
		} else {
			if (bitmapCache.size() >= bitmapCacheSize) {
				int deleteIndex = bitmapCacheCounter;
				String filepathDelete = null;
		        Iterator<String> iter = bitmapCache.keySet().iterator();
				while (iter.hasNext()) {
					String currFilepath = iter.next();
					BitmapHolder currHolder = (BitmapHolder) bitmapCache.get(currFilepath);
					if (currHolder.getRefCount() < deleteIndex) {
						deleteIndex = currHolder.getRefCount();
						filepathDelete = currFilepath;
					}
				}
				if (filepathDelete != null) {
					((BitmapHolder)bitmapCache.get(filepathDelete)).recycle();
					bitmapCache.remove(filepathDelete);
				} else {
					DebugLog.warn("Sequence", "Cannot find a valid item to delete in bitmapcache");
				}
			}
			try {
			    bitmap = AndroidUtils.decodeOrientedBitmap(filepath);
			} catch (OutOfMemoryError oom) {
				DebugLog.error("Sequence", "Catching OOM exception when decoding image [" + filepath + "]");
			    return frames.get(location).getMicroThumbnail();
			}
			BitmapHolder newHolder = new BitmapHolder(bitmapCacheCounter++, bitmap);
			bitmapCache.put(filepath, newHolder);
		}
		return bitmap;
	}

	public final String getFramePath(int location) {
		return frames.get(location).getFramePath();
	}
	
	/**
	 * Expects the thumbnail in thumbDir under the full image's file name. Returns true only when
	 * readOnly is false and the thumbnail decoded; caching it also needs free capacity.
	 */
	public final boolean addFrame(File thumbDir, File fullImagePath, String microThumbnailName, boolean readOnly) {
		String filename = thumbDir.toString()+"/"+fullImagePath.getName();
		String microThumbnailPath = thumbDir.toString()+"/"+microThumbnailName;
		boolean previewFound = false;
		Bitmap img = AndroidUtils.decodeOrientedBitmap(filename);
		Bitmap microImg = AndroidUtils.decodeOrientedBitmap(microThumbnailPath);
		if (!readOnly) {
			if (bitmapCache.size() < bitmapCacheSize) {
				BitmapHolder holder = new BitmapHolder(bitmapCacheCounter++, img);
				bitmapCache.put(filename, holder);
			}
			if (img == null) {
				DebugLog.debug("Sequence", "Unable to load the thumbnail for " + filename);
			} else {
				DebugLog.debug("Sequence", "Loading thumbnail: " + filename);				
				previewFound = true;
			}
		}
        frames.add(new CapturedFrame(fullImagePath.toString(), filename, microThumbnailPath, microImg));
        return previewFound;
	}

	/**
	 * Deletes the frame file, its thumbnail in the frame's own thumbnails subfolder (/s/PS001.jpg
	 * gives /s/thumbnails/PS001.jpg) and its micro thumbnail, then removes it so later frames
	 * shift down one.
	 */
	public final void deleteFrame(int location) {
		String filename = frames.get(location).getFramePath();
		File file = new File(filename);
		DebugLog.debug("Sequence", "Deleting frame + thumbnail + microthumbnail: " + filename + " for index " + location);
		deleteFile(file);
		if (file.getParent() != null) {
	        String thumbName = file.getParent()+"/"+"thumbnails"+"/"+file.getName();
	        File thumbFile = new File(thumbName);
	        File microThumbFile = new File(frames.get(location).getMicroThumbnailPath());
	        deleteFile(thumbFile);
	        deleteFile(microThumbFile);			
		} else {
			DebugLog.warn("Sequence", "Unable to delete file with invalid parent directory: " + filename);
		}
		frames.remove(location);
	}
	
	private static void deleteFile(File file) {
		DebugLog.debug("Sequence", "Deleting file: " + file.toString());
		if (!file.isDirectory()) {
	        boolean fileDeleted = file.delete();
	        if(!fileDeleted) {
	            DebugLog.warn("Sequence", "File delete failed: " +file.toString());
	        } 
		} else {
			DebugLog.debug("Sequence", "Trying to delete a directory instead of a file: " + file.toString());
		}
	}
	
	/**
	 * Always deletes index 0 because each deletion shifts the list; asking for more frames than
	 * exist makes ArrayList throw.
	 */
	public final void deleteFirstFrames(int numFrames) {
		for (long j = 0; j < numFrames; j++) {
			deleteFrame(0);
		}
	}
	
	/**
	 * Keeps indexes 0 to start: with 5 frames and start 1, index 2 is deleted three times; a start
	 * at or past the last index deletes nothing.
	 */
	public final void deleteFramesAfter(int start) {
		long numFrames = frames.size() - (start+1);
		for (long j = 0; j < numFrames; j++) {
			deleteFrame(start + 1);
		}		
	}
	
	public final int size() {
		return frames.size();
	}
}

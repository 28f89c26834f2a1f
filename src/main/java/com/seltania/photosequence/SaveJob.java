/*
 * The constructor fixes the sequence, source name, frame index, path, quality and the two mode
 * flags, while the title, the three prefixes, the low-res fallback, progress and total are set
 * later through setters. Progress measured against total decides completion, and reset returns
 * every field to its starting value and recycles any bitmap, so one instance can be cleared
 * between jobs.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * One save of the frame viewer's renderer, a frame or the whole sequence with the current effect:
 * its sequence, paths, quality, flags and progress.
 */
public final class SaveJob {
	/** The sequence whose frames are saved */
	private Sequence sequence = null;
	
	private int frameIndex = 0;
	private String path = null;
	/**
	 * Quality starts at 85 and reset restores 85, not 0, so a cleared job still reports a usable
	 * quality.
	 */
	private int quality = 85;
	private boolean singleFrameSave = false;
	private boolean sequenceSave = false;
	
	private boolean abortRequested = false;
	/**
	 * share turns on only through markShare and off only through reset, while abortRequested has a
	 * plain setter and can be cleared either way.
	 */
	private boolean share = false;
	
	private String title = null;
	private String framePrefix = null;
	private String thumbnailPrefix = null;
	private String microThumbnailPrefix = null;

	private boolean lowResFallback = false;
	
	private int progress = 0;
	private int total = 0;
	
	private Bitmap bitmap = null;
	private String sourceName = null;
	
    public SaveJob(Sequence sequence, String sourceName, int frameIndex, String path, int quality, boolean singleFrameSave, boolean sequenceSave) {
        super();
        this.sequence = sequence;
        this.sourceName = sourceName;
        this.frameIndex = frameIndex;
        this.path = path;
        this.quality = quality;
        this.singleFrameSave = singleFrameSave;
        this.sequenceSave = sequenceSave;
    }

    /**
     * frameIndex, path, quality, sourceName and both mode flags have no setters, so after reset
     * they stay 0, null, 85, null and false until a new SaveJob replaces this one.
     */
    public final void reset() {
    	sequence = null;
        frameIndex = 0;
        path = null;
        quality = 85;
        
        title = null;
        framePrefix = null;
        thumbnailPrefix = null;
        microThumbnailPrefix = null;
                
    	lowResFallback = false;
    	
    	progress = 0;
    	total = 0;
    	
    	sourceName = null;

		// Recycling frees the pixel memory now rather than at collection; nulling the field
		// afterwards keeps a second reset from recycling it again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		singleFrameSave = false;
		sequenceSave = false;
		
		abortRequested = false;
		share = false;
    }

    /**
     * With total 10, progress 9 is incomplete and 10 or more is complete, so progress past total
     * still counts as done.
     */
    public final boolean isComplete() {
    	// Also true when total is 0, so a job with no work counts as complete.
    	return progress >= total;
    }
    
    public final Sequence getSequence() {
		return sequence;
	}

	public final void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}
	
	public final String getPath() {
		return path;
	}
	
	public final int getQuality() {
		return quality;
	}
	
	public final boolean isSingleFrameSave() {
		return singleFrameSave;
	}
	
	public final boolean isSequenceSave() {
		return sequenceSave;
	}
	
	public final boolean isAbortRequested() {
		return abortRequested;
	}

	public final void setAbortRequested(boolean abortRequested) {
		this.abortRequested = abortRequested;
	}

	public final boolean isShare() {
		return share;
	}
	
	public final void markShare() {
		share = true;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getFramePrefix() {
		return framePrefix;
	}

	public final void setFramePrefix(String framePrefix) {
		this.framePrefix = framePrefix;
	}

	public final String getThumbnailPrefix() {
		return thumbnailPrefix;
	}

	public final void setThumbnailPrefix(String thumbnailPrefix) {
		this.thumbnailPrefix = thumbnailPrefix;
	}

	public final String getMicroThumbnailPrefix() {
		return microThumbnailPrefix;
	}

	public final void setMicroThumbnailPrefix(String microThumbnailPrefix) {
		this.microThumbnailPrefix = microThumbnailPrefix;
	}

	public final boolean isLowResFallback() {
		return lowResFallback;
	}

	public final void setLowResFallback(boolean lowResFallback) {
		this.lowResFallback = lowResFallback;
	}
	
	public final int getProgress() {
		return progress;
	}

	/**
	 * Neither this setter nor setTotal checks its range; isComplete only compares the two values.
	 */
	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getTotal() {
		return total;
	}

	public final void setTotal(int total) {
		this.total = total;
	}

	public final String getSourceName() {
		return sourceName;
	}
}

package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * This class holds the state of a frame: its sequence, path, quality,
 * text fields and progress.
 */
public final class FrameState {
	/** The sequence this frame belongs to */
	private Sequence sequence = null;
	
	private int number = 0;
	private String path = null;
	/**
	 * 85 is the default quality; reset puts it back.
	 */
	private int quality = 85;
	private boolean thumbnailLoaded = false;
	private boolean microLoaded = false;
	
	private boolean selected = false;
	private boolean dirty = false;
	
	private String title = null;
	private String caption = null;
	private String note = null;
	private String label = null;

	private boolean done = false;
	
	private int progress = 0;
	private int total = 0;
	
	private Bitmap bitmap = null;
	private String sourceName = null;
	
    public FrameState(Sequence sequence, String sourceName, int number, String path, int quality, boolean thumbnailLoaded, boolean microLoaded) {
        super();
        this.sequence = sequence;
        this.sourceName = sourceName;
        this.number = number;
        this.path = path;
        this.quality = quality;
        this.thumbnailLoaded = thumbnailLoaded;
        this.microLoaded = microLoaded;
    }

    public final void reset() {
    	sequence = null;
        number = 0;
        path = null;
        quality = 85;
        
        title = null;
        caption = null;
        note = null;
        label = null;
                
    	done = false;
    	
    	progress = 0;
    	total = 0;
    	
    	sourceName = null;

		// The bitmap is recycled here, so no one should use it after reset.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		thumbnailLoaded = false;
		microLoaded = false;
		
		selected = false;
		dirty = false;
    }

    public final boolean isComplete() {
    	// Also true when total is 0, so a frame with no work counts as complete.
    	return (progress >= total) ? true : false;
    }
    
    public final Sequence getSequence() {
		return sequence;
	}

	public final void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	public final int getNumber() {
		return number;
	}
	
	public final String getPath() {
		return path;
	}
	
	public final int getQuality() {
		return quality;
	}
	
	public final boolean isThumbnailLoaded() {
		return thumbnailLoaded;
	}
	
	public final boolean isMicroLoaded() {
		return microLoaded;
	}
	
	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isDirty() {
		return dirty;
	}
	
	public final void markDirty() {
		dirty = true;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getCaption() {
		return caption;
	}

	public final void setCaption(String caption) {
		this.caption = caption;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final boolean isDone() {
		return done;
	}

	public final void setDone(boolean done) {
		this.done = done;
	}
	
	public final int getProgress() {
		return progress;
	}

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

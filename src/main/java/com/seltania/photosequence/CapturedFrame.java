/*
 * Holds one frame's file paths and bitmaps. The getters hand back the stored references as they
 * are, and release() is the one place that recycles bitmaps and clears fields, after which every
 * getter returns null.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * One captured frame with the paths of its image, thumbnail and micro thumbnail, and its bitmaps;
 * release() frees the bitmaps.
 */
public final class CapturedFrame {
    private String framePath;
    private Bitmap thumbnail;
    private String thumbnailPath;
    private Bitmap preview;
    private String microThumbnailPath;
    private Bitmap microThumbnail;

    /**
     * The thumbnail and preview bitmaps always start null.
     */
    public CapturedFrame(String framePath, String thumbnailPath, String microThumbnailPath, Bitmap microThumbnail) {
        this.framePath = framePath;
        this.thumbnailPath = thumbnailPath;
        this.microThumbnailPath = microThumbnailPath;
        this.microThumbnail = microThumbnail;
    }

    public final String getFramePath() {
        return framePath;
    }

    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final Bitmap getPreview() {
        return preview;
    }

    public final String getMicroThumbnailPath() {
        return microThumbnailPath;
    }

    public final Bitmap getMicroThumbnail() {
        return microThumbnail;
    }

    /**
     * A recycled bitmap can no longer be drawn, so callers must drop references from getPreview or
     * getMicroThumbnail before this call; the null checks make a second release do nothing.
     */
    public final void release() {
        framePath = null;
        thumbnailPath = null;
        microThumbnailPath = null;
        if (thumbnail != null)
            thumbnail.recycle();
        thumbnail = null;
        if (preview != null)
            preview.recycle();
        preview = null;
        if (microThumbnail != null)
            microThumbnail.recycle();
        microThumbnail = null;
    }
}

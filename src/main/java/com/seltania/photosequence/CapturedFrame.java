package com.seltania.photosequence;

import android.graphics.Bitmap;

/**
 * One captured frame with its session, title, file path and bitmaps; release() frees the bitmaps.
 */
public final class CapturedFrame {
    private String sessionName;
    private Bitmap thumbnail;
    private String title;
    private Bitmap preview;
    private String path;
    private Bitmap image;

    /**
     * The fields are set to null first and then assigned; thumbnail and preview always start null.
     */
    public CapturedFrame(String framePath, String thumbnailPath, String microThumbnailPath, Bitmap microThumbnail) {
        sessionName = null;
        thumbnail = null;
        title = null;
        path = null;
        preview = null;
        image = null;
        sessionName = framePath;
        thumbnail = null;
        title = thumbnailPath;
        preview = null;
        path = microThumbnailPath;
        image = microThumbnail;
    }

    public final String getSessionName() {
        return sessionName;
    }

    public final String getTitle() {
        return title;
    }

    public final Bitmap getPreview() {
        return preview;
    }

    public final String getPath() {
        return path;
    }

    public final Bitmap getImage() {
        return image;
    }

    /**
     * Recycles each non-null bitmap and drops every reference; the getters return null afterwards.
     */
    public final void release() {
        sessionName = null;
        title = null;
        path = null;
        if (thumbnail != null)
            thumbnail.recycle();
        thumbnail = null;
        if (preview != null)
            preview.recycle();
        preview = null;
        if (image != null)
            image.recycle();
        image = null;
    }
}

/*
 * Mirrors R.drawable ids as constants; most field names are camelCase forms of the resource names,
 * while the ic_ icons and frame_background keep the underscores.
 */
package com.seltania.photosequence;

/**
 * Drawable resource ids. frameBackground and frame_background name the same picture.
 */
public final class DrawableIds {
    public static final int brokenThumbnail = R.drawable.broken_thumbnail;
    public static final int frameBackground = R.drawable.frame_background;
    /**
     * Holds the same value as frameBackground, so code using either name gets the same drawable;
     * renaming that resource means updating both fields.
     */
    public static final int frame_background = R.drawable.frame_background;
    public static final int ic_color_effect = R.drawable.ic_color_effect;
    public static final int ic_flash_mode = R.drawable.ic_flash_mode;
    public static final int ic_preview_size = R.drawable.ic_preview_size;
    public static final int iconDeleteAa = R.drawable.icon_delete_aa;
    public static final int iconDeleteAb = R.drawable.icon_delete_ab;
    public static final int iconDeleteFrame = R.drawable.icon_delete_frame;
    public static final int iconSaveFrame = R.drawable.icon_save_frame;
    public static final int iconShareFrame = R.drawable.icon_share_frame;
    /**
     * progress and saveProgressDrawable are separate drawables even though both name a progress
     * look, so swapping them changes which bar style is shown.
     */
    public static final int progress = R.drawable.progress;
    public static final int saveProgressDrawable = R.drawable.save_progress_drawable;
    public static final int shutterCancel = R.drawable.shutter_cancel;
    public static final int shutterIdle = R.drawable.shutter_idle;
    public static final int shutterRecording = R.drawable.shutter_recording;
    public static final int shutterSoundIcon = R.drawable.shutter_sound_icon;
    public static final int shutterSpeedIcon = R.drawable.shutter_speed_icon;
}

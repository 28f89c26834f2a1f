package com.seltania.photosequence;

/**
 * Fixed resource ids of the effect and shutter sound arrays.
 */
public final class ImageIds {

    static {
        fxIcons = 2131165187;
        fxNames = 2131165186;
        shutter_sounds = 2131165184;
        shutterSoundValues = 2131165185;
    }

    public static final int fxIcons;
    public static final int fxNames;
    public static final int shutter_sounds;
    public static final int shutterSoundValues;
}

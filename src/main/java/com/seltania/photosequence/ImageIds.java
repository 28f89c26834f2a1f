package com.seltania.photosequence;

/**
 * Fixed resource ids for four images.
 */
public final class ImageIds {

    static {
        firstId = 2131165187;
        secondId = 2131165186;
        thirdId = 2131165184;
        fourthId = 2131165185;
        fxNames = 2131165186;
        shutter_sounds = 2131165184;
        shutterSoundValues = 2131165185;
    }

    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;
    // The same arrays under the names their callers use: the fx names, the shutter sounds and
    // the shutter sounds' names.
    public static final int fxNames;
    public static final int shutter_sounds;
    public static final int shutterSoundValues;
}

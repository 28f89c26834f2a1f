package com.seltania.photosequence;

/**
 * Raw resource ids: the default shutter sound and the effects' fragment shaders.
 */
public final class DefaultIds {
    public static final int default_shutter_sound = R.raw.default_shutter_sound;
}

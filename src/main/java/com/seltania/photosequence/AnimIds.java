/*
 * Mirrors six R.anim ids as constants, in three pairs for the next, pick and prev transitions;
 * each field name matches its resource name.
 */
package com.seltania.photosequence;

/**
 * Animation resource ids.
 */
public final class AnimIds {
    public static final int next_in = R.anim.next_in;
    public static final int next_out = R.anim.next_out;
    public static final int pick_enter = R.anim.pick_enter;
    public static final int pick_exit = R.anim.pick_exit;
    public static final int prev_in = R.anim.prev_in;
    public static final int prev_out = R.anim.prev_out;
}

/*
 * Sets animating for the length of the settings show animation, and at its end makes the settings
 * container visible and takes the settings panel out of layout. Since animating gates shutter
 * touches in ShutterTouchListener, presses are ignored until the animation ends, and if it never
 * ends the flag stays true.
 */
package com.seltania.photosequence;

import android.view.View;
import android.view.animation.Animation;

final class SettingsShowAnimationListener
    implements Animation.AnimationListener {
    private PhotoSequence sequence;
    
    SettingsShowAnimationListener(PhotoSequence photoSequence) {
        sequence = photoSequence;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    	//nothing
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        sequence.animating = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        sequence.settingsContainer.setVisibility(View.VISIBLE);
        sequence.settingsPanel.setVisibility(View.GONE);
        sequence.animating = false;
    }
}

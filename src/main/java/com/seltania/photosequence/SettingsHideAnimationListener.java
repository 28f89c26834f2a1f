/*
 * Holds the capture activity's animating flag true from start to end of the settings hide
 * animation, then hides the settings container and shows the settings panel. ShutterTouchListener
 * ignores touches while the flag is set, so a shutter press cannot start mid-animation.
 */
package com.seltania.photosequence;

import android.view.View;
import android.view.animation.Animation;

final class SettingsHideAnimationListener
    implements Animation.AnimationListener {
    private PhotoSequence sequence;

    SettingsHideAnimationListener(PhotoSequence photosequence) {
        sequence = photosequence;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        sequence.settingsContainer.setVisibility(View.GONE);
        sequence.settingsPanel.setVisibility(View.VISIBLE);
        sequence.animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        //nothing
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        sequence.animating = true;
    }
}

package com.seltania.photosequence;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Taps views as a finger does: at the centre of what the screen shows of them. */
final class Finger {
    private Finger() {
    }

    /**
     * Checks that the view shows whole across the screen, taps its centre through its window and
     * runs the main looper, where the click is posted.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        // Only the horizontal extent is checked; a view cut off above or below the screen still
        // passes.
        assertTrue("off the screen: " + view, view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screenWidth);
        // Touch events reach the root view in window coordinates, so the point is taken again from
        // the window.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time, 50 ms later, so the pair reads as a tap, not a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click runs from a message posted on the main looper, not inside the touch dispatch.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

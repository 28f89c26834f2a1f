package com.seltania.analytics;

import android.app.Activity;

import com.seltania.utils.DebugLog;

/**
 * Base of every screen: reports its page view and events under its tracking name and account id.
 * The analytics service itself cannot be had here, so each record goes to DebugLog, which keeps
 * it only while analytics is on.
 */
public abstract class GoogleTrackedActivity extends Activity {
    private static final String TAG = "Analytics";

    /**
     * Read again on every record, starting from the first onResume, so it must be ready before
     * that.
     */
    protected abstract String getTrackingName();

    protected abstract String getAccountId();

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on creation, so a screen that comes back to the front
        // counts as a new page view.
        DebugLog.analytics(TAG, getAccountId() + " page /" + getTrackingName());
    }

    public void trackEvent(String category, String action, String label, int value) {
        DebugLog.analytics(TAG, getAccountId() + " event " + getTrackingName() + " " + category
                + "/" + action + "/" + label + "/" + value);
    }

    /**
     * Logs the value as 0, so an event without a value reads the same as one with value 0.
     */
    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0);
    }

    protected void setCustomVariable(int slot, String name, String value) {
        DebugLog.analytics(TAG, getAccountId() + " variable " + slot + " " + name + "=" + value);
    }

    protected void stopTracking() {
        DebugLog.analytics(TAG, getAccountId() + " stop " + getTrackingName());
    }
}

/*
 * Base activity for screens that report page views and log messages to the analytics superclass
 * while also writing them to DebugLog. Subclasses override getTrackingName to name their page.
 * Each logging helper sends an event labelled with the device model and the message, then logs
 * locally even if tracking throws.
 */
package com.seltania.photosequence;

import android.os.Build;
import android.os.Bundle;

import com.seltania.analytics.GoogleTrackedActivity;
import com.seltania.utils.DebugLog;

/**
 * Every screen that does not override getTrackingName reports under the placeholder page name that
 * this class returns.
 */
public class PhotoSequenceTrackedActivity extends GoogleTrackedActivity {

    @Override
    protected String getTrackingName() {
        return "InvalidAnalyticsPage";
    }
    
    /**
     * Builds the id by copying each character of the template, substituting '0' at indexes 7, 8,
     * 10 and 12; the method is final, so subclasses cannot change it.
     */
    @Override
    protected final String getAccountId() {
        // Tracking id, with some characters replaced at fixed positions
        final char[] chars = "UA-00000000-0".toCharArray();
        String id = "";
        int i=0;
        for(char c:chars) {
            if (i==7) {
                id += '0';
            } else if (i==8) {
                id += '0';
            } else if (i==10) {
                id += '0';
            } else if (i==12) {
                id += '0';
            } else {
                id += c;
            }
            ++i;
        }
        return id;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    protected final void logError(String tag, String message) {
        // Any exception from trackEvent is swallowed so the DebugLog call below still runs.
        try {
            trackEvent("ERROR",tag,Build.MODEL + ":"+message,0);
        } catch (Exception e) {}
        DebugLog.error(tag, message);
    }
    
    protected final void logWarning(String tag, String message) {
        try {
            trackEvent("WARNING",tag,Build.MODEL + ":"+message,0);
        } catch (Exception e) {}
        DebugLog.warn(tag, message);
    }
    
    protected final void logException(String tag, String message) {
        try {
            trackEvent("EXCEPTION",tag,Build.MODEL + ":"+message,0);
        } catch (Exception e) {}
        DebugLog.logException(tag, message);
    }
    
    protected final void logThrowable(Throwable t) {
        // A null throwable skips tracking, since getMessage would fail on it, but it is still
        // passed to DebugLog.
        if (t!=null) {
            try {
                trackEvent("ERROR","PhotoSequenceTrackedActivity",Build.MODEL + ":"+t.getMessage(),0);
            } catch (Exception e) {}
        }
        DebugLog.logThrowable(t);
    }
    
    protected final boolean isLiteVersion() {
        // Case-insensitive substring test on the package name, so any package name containing lite
        // in any letter case counts.
        return getPackageName().toLowerCase().contains("lite");
    }
}

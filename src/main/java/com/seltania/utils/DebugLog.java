package com.seltania.utils;

import android.util.Log;

/**
 * The app's logger. PhotoSequenceApplication sets its flags once at start: debug messages are
 * written only while debug is on (method tracing is not done by this build), warnings and errors always, analytics events while analytics is on.
 */
public final class DebugLog {
    /**
     * The tag that logThrowable uses; the other methods take their tag from the caller.
     */
    private static final String TAG = "PhotoSequence";

    /**
     * Both flags are false until init runs, so debug and analytics messages are dropped before the
     * application starts.
     */
    private static boolean debug;
    private static boolean analytics;

    private DebugLog() {}

    /**
     * traceEnabled is accepted and not stored.
     */
    public static void init(boolean debugEnabled, boolean traceEnabled, boolean analyticsEnabled) {
        debug = debugEnabled;
        analytics = analyticsEnabled;
    }

    public static boolean isEnabled() { return debug; }

    public static boolean isDebugEnabled() { return debug; }

    /** A debug build is one started with debug logging on. */
    public static boolean isDebugBuild() { return debug; }

    public static boolean isErrorEnabled() { return true; }

    public static boolean isAnalyticsEnabled() { return analytics; }

    public static void debug(String tag, String message) {
        if (debug) Log.d(tag, message);
    }

    /**
     * Warnings and errors are written whatever the flags say.
     */
    public static void warn(String tag, String message) { Log.w(tag, message); }

    public static void error(String tag, String message) { Log.e(tag, message); }

    public static void logException(String tag, String message) { Log.e(tag, "Exception: " + message); }

    public static void logThrowable(Throwable t) {
        // A null throwable gets a fixed message; a throwable without a message logs the text
        // "null" followed by its stack trace.
        Log.e(TAG, t == null ? "Unknown throwable" : String.valueOf(t.getMessage()), t);
    }

    /** Writes one analytics record, only while analytics is on. */
    public static void analytics(String tag, String message) {
        if (analytics) Log.i(tag, message);
    }
}

package app.integrity;

import java.io.InputStream;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.seltania.utils.DebugLog;

/**
 * Stand-in for the outside integrity library, which cannot be had here: a plain working
 * replacement with the members the app calls. Throwables handed in are logged.
 */
public final class IntegrityGuard {
    private static final String TAG = "IntegrityGuard";

    private IntegrityGuard() {}

    public static void dumpThrowableToLog(Throwable t) { DebugLog.logThrowable(t); }

    public static void handleException(Throwable t) { DebugLog.logThrowable(t); }

    public static void recordThrowable(Throwable t) { DebugLog.logThrowable(t); }

    public static void report(Throwable t) { DebugLog.logThrowable(t); }

    /** Records that a stream was read; the stream itself is left untouched. */
    public static void recordStream(InputStream stream) { DebugLog.debug(TAG, "stream " + stream); }

    public static ApplicationInfo getApplicationInfo(Context context) { return context.getApplicationInfo(); }
}

/*
 * Checks the logging flags that are set when Robolectric starts the application, and checks that
 * SequenceGallery's analytics events reach the log only while analytics is on.
 */
package com.seltania.photosequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.seltania.utils.DebugLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoSequenceApplicationTest {

    @After
    public void restoreFlags() {
        // DebugLog's flags are static and outlive each test, so they are put back to all on, which
        // is what the next test's checks expect.
        DebugLog.init(true, true, true);
    }

    @Test
    public void startSetsTheLoggingFlags() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoSequenceApplication);
        assertTrue(DebugLog.isEnabled());
        assertTrue(DebugLog.isDebugBuild());
        assertTrue(DebugLog.isAnalyticsEnabled());
    }

    @Test
    public void trackedEventReachesTheLogOnlyWhileAnalyticsIsOn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The activity is built after storage is marked mounted; trackEvent is then called
        // straight on it.
        SequenceGallery gallery = Robolectric.buildActivity(SequenceGallery.class).setup().get();

        gallery.trackEvent("PhotoGallery", "Opened", "first", 0);
        // Turning analytics off between the two events is what separates them in the log.
        DebugLog.init(true, true, false);
        gallery.trackEvent("PhotoGallery", "Opened", "second", 0);

        int first = 0, second = 0;
        // ShadowLog records every Log call; each analytics record is expected at INFO, as
        // DebugLog.analytics writes with Log.i.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            assertEquals(Log.INFO, item.type);
            if (item.msg.contains("SequenceGallery PhotoGallery/Opened/first")) first++;
            if (item.msg.contains("second")) second++;
        }
        assertEquals(1, first);
        // The second event was tracked after analytics was turned off, so DebugLog.analytics
        // dropped it.
        assertEquals(0, second);
    }
}

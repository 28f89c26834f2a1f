/*
 * Turns on debug, method trace and analytics logging through DebugLog before the rest of the
 * application starts.
 */
package com.seltania.photosequence;

import android.app.Application;

import com.seltania.utils.DebugLog;

public class PhotoSequenceApplication extends Application{
    private static boolean DEBUG_ENABLE = true;
    
    //To turn on/off methodtrace
    private static boolean TRACE_ENABLE = true;
    
    //To turn on analytics logging
    private static boolean ANALYTICS_ENABLE = true;
    
    
    @Override
    public void onCreate(){
        DebugLog.init(DEBUG_ENABLE, TRACE_ENABLE, ANALYTICS_ENABLE);
        super.onCreate();
    }
}

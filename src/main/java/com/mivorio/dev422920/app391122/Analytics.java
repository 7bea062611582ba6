/*
 * Keeps, per context, a screen name and a start time in two weak maps: startSession fills both,
 * and endSession removes both and logs the elapsed time. Weak keys let a context whose session
 * never ended be garbage-collected instead of being held by the maps.
 */
package com.mivorio.dev422920.app391122;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen sessions: each one's name and length go to the log when it ends.
 */
final class Analytics {
    private static final String TAG = "Analytics";
    private static final Map<Context, String> screens = new WeakHashMap<Context, String>();
    private static final Map<Context, Long> startTimes = new WeakHashMap<Context, Long>();

    static void init(Context context) {
        Log.i(TAG, "tracking " + context.getClass().getSimpleName());
    }

    static void startSession(Context context, String screen) {
        screens.put(context, screen);
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so the
        // difference taken at the end is a true length.
        startTimes.put(context, SystemClock.elapsedRealtime());
        Log.i(TAG, "session started: " + screen);
    }

    static void endSession(Context context) {
        String screen = screens.remove(context);
        Long startTime = startTimes.remove(context);
        // A context never started, or ended twice, has no start time, so nothing is logged;
        // started at 1000 ms and ended at 1250 ms, it logs 250 ms.
        if (startTime != null) {
            Log.i(TAG, "session ended: " + screen + ", " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }
}

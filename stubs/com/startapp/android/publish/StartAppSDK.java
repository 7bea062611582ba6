/*
 * Stand-in for the StartApp ad SDK, which this build cannot have: it fetches no ads and only
 * logs that the app initialised it.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String devId, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "initialised for app " + appId + " of " + context.getPackageName());
    }
}

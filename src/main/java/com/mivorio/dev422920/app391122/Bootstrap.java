package com.mivorio.dev422920.app391122;

import android.app.Activity;

/**
 * The app's one-time start-up, run by every screen's onCreate.
 */
final class Bootstrap {

    static void start(Activity activity) {
        AdManager.initSdk(activity.getApplicationContext());
    }
}

package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' way into the ads: one shared AdManager picks the banner, and the activity's
 * lifecycle is handed on to AdManager and AdSelector.
 */
final class AdBanner {
    private static final AdManager adManager = new AdManager();

    /**
     * Picks a banner unit and shows it in the content layout.
     */
    static void setup(Activity activity, LinearLayout contentLayout, AdViewUtils.AdViewListener listener) {
        AdUnit ad = adManager.pickAd();
        if (ad != null) {
            ad.showInline(activity, contentLayout, listener);
        }
    }

    static void onStart(Activity activity) {
        AdSelector.prepareAds();
    }

    static void stop() {
        AdManager.clearAdRefs();
        AdSelector.releaseAllRefs();
    }

    /**
     * Neither AdManager nor AdSelector has anything to pause before onPause.
     */
    static void pause() {
    }

    static void onPause(Activity activity) {
        AdManager.onActivityPause(activity);
    }

    static void onResume(Activity activity) {
        AdManager.onActivityResume(activity);
    }

    static void onDestroy(Activity activity) {
        AdManager.onActivityDestroy(activity);
    }

    /**
     * Leaving a screen shows the fullscreen ad that AdSelector picks, when it is ready.
     */
    static void onBackPressed(Activity activity) {
        FullscreenAdBase ad = AdSelector.pickAd();
        if (ad != null && ad.isReady()) {
            ad.showAd(activity);
        }
    }
}

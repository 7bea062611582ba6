package com.mivorio.dev422920.app391122;

import android.app.Activity;

/**
 * AdMob interstitial for one ad unit id. Its ad service is not part of this app, so the unit has
 * no network: never ready, showing fails and preloading does nothing.
 */
final public class AdMobInterstitialAd extends FullscreenAdBase {
    private final String adUnitId;

    public AdMobInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected void preload() {
    }
}

/*
 * Shows a StartApp banner inside an inflated R.layout.startapp view: bindView finds the Banner
 * child and calls showBanner on it. The unit reports itself ready at all times, so whether it
 * shows depends on the bindView result.
 */
package com.mivorio.dev422920.app391122;

import android.view.View;

import com.startapp.android.publish.banner.Banner;

final public class StartAppBannerAd extends AdUnit {
    private String appId = "";
    private String devId = "";

    /**
     * Set by AdManager.initSdk so the SDK is initialized only once.
     */
    static boolean sdkInitialized;

    private Banner banner = null;

    public StartAppBannerAd(String appId, String devId) {
        this.appId = appId;
        this.devId = devId;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.startapp;
    }

    @Override
    protected boolean bindView(View view) {
        if (view != null) {
            // Returns false when the layout has no startAppBanner child; the cast throws if that
            // id names a view that is not a Banner.
            banner = (Banner) view.findViewById(R.id.startAppBanner);
            if (banner != null) {
                banner.showBanner();
                return true;
            }
        }
        return false;
    }
}

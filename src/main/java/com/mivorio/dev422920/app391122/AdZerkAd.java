package com.mivorio.dev422920.app391122;

import android.view.View;

/**
 * AdZerk banner slot. Its ad service is not part of this app, so the unit has no network: never
 * ready, layout id 0, and binding fails; showing hands on to the fallback.
 */
final public class AdZerkAd extends AdUnit {

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean bindView(View view) {
        return false;
    }
}

package com.mivorio.dev422920.app391122;

import android.view.View;

/**
 * Media152 banner slot. Its ad service is not part of this app, so the unit has no network: never
 * ready, layout id 0, and binding fails; showing hands on to the fallback.
 */
final public class Media152Ad extends AdUnit {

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

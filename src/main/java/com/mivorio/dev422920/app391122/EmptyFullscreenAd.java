/*
 * A fullscreen ad that is never ready, never shows and preloads nothing.
 */
package com.mivorio.dev422920.app391122;

import android.app.Activity;

final public class EmptyFullscreenAd extends FullscreenAdBase {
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

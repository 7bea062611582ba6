package com.mivorio.dev422920.app391122;

import android.app.Activity;

/**
 * A fullscreen network. AdSelector marks the unit it picks as loaded.
 */
public abstract class FullscreenAdBase {
    boolean loaded;

    protected abstract boolean isReady();

    protected abstract boolean showAd(Activity activity);

    protected abstract void preload();
}

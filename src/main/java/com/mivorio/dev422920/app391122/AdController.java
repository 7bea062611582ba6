package com.mivorio.dev422920.app391122;

import android.view.View;

/**
 * What a unit calls back when it cannot show: the controller that picked it walks its fallback
 * networks for the given base view.
 */
public interface AdController {

    void resetFallback();

    void loadFallbackAd(View baseView);
}

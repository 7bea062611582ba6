package com.mivorio.dev422920.app391122;

import android.view.View;

/**
 * The listener told when a unit's view is shown, and the lookup of a unit's view inside a base
 * view (AdUnit.createView tags each view with its layout id).
 */
final public class AdViewUtils {

    public interface AdViewListener {
        /**
         * Listens to nothing.
         */
        AdViewListener NONE = new AdViewListener() {
            @Override
            public void onAdShown(View adView) {
            }
        };

        void onAdShown(View adView);
    }

    /**
     * The view that the layout layoutId put into base, or null when base is null or holds none.
     */
    static View findLayoutView(View base, int layoutId) {
        return base == null ? null : base.findViewWithTag(layoutId);
    }
}

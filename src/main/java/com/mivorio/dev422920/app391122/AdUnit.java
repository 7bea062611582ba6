package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner network. AdManager sets controller and loaded when it picks the unit; a unit that
 * cannot show hands the parent on to its controller's fallback.
 */
public abstract class AdUnit implements AdNetworkBase {
    AdController controller;
    boolean loaded;

    /**
     * A ready unit inflates its layout into the parent, binds it and tells the listener. Otherwise
     * it answers false and the controller, when there is one, loads a fallback ad.
     */
    @Override
    public boolean showInline(Activity activity, ViewGroup parent, AdViewUtils.AdViewListener adListener) {
        if (isReady()) {
            View view = createView(activity.getLayoutInflater());
            parent.addView(view);
            if (bindView(view)) {
                loaded = true;
                adListener.onAdShown(view);
                return true;
            }
        }
        if (controller != null) {
            controller.loadFallbackAd(parent);
        }
        return false;
    }

    /**
     * Inflates getLayoutId() and tags the view with it, so AdViewUtils.findLayoutView finds it.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutId(), null);
        view.setTag(getLayoutId());
        return view;
    }

    protected abstract boolean isReady();

    protected abstract int getLayoutId();

    protected abstract boolean bindView(View view);

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}

package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The public face of a banner unit: show it inline in a parent, or create its view.
 */
public interface AdNetworkBase {

    boolean showInline(Activity activity, ViewGroup parent, AdViewUtils.AdViewListener adListener);

    View createView(LayoutInflater inflater);
}

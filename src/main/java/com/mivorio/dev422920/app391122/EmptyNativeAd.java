/*
 * A native AdUnit stub: showInline and bindView report failure, createView returns null and
 * isReady is false.
 */
package com.mivorio.dev422920.app391122;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final public class EmptyNativeAd extends AdUnit {

    @Override
    public boolean showInline(Activity activity, ViewGroup parent, AdViewUtils.AdViewListener adListener) {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // 0 is Android's null resource id, so there is no layout to inflate or find.
        return 0;
    }

    @Override
    protected boolean bindView(View view) {
        return false;
    }
}

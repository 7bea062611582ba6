/*
 * Sets a view to GONE when an animation ends, so a view animated out also leaves the layout. It
 * holds only a weak reference, so the listener does not keep the view alive, and if the view was
 * collected the end callback does nothing. Start and repeat events are ignored.
 */
package com.mivorio.dev422920.app391122;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class VisibilityAnimationListener implements Animation.AnimationListener {

    final WeakReference<View> viewRef;
    final int visibility;

    public VisibilityAnimationListener(View view) {
        viewRef = new WeakReference<View>(view);
        visibility = View.GONE;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final View view = viewRef.get();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Robolectric tests of the ad layer, from a whole page screen down to single units: which banner a
 * screen ends up with, how a unit that cannot show hands over to the fallback, how the manager's
 * pick and fallback order behave, that SDK start-up runs once, that the fullscreen pick is cached,
 * and how the visibility listener hides a view.
 */
package com.mivorio.dev422920.app391122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.startapp.android.publish.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    @Test
    public void pageShowsTheStartAppBannerOrHandsAdMobOnToTheFallback() {
        boolean bannerSeen = false;
        boolean noBannerSeen = false;
        // The screen's banner choice varies between openings, so the screen is opened up to 40
        // times, stopping as soon as both outcomes have been seen.
        for (int i = 0; i < 40 && !(bannerSeen && noBannerSeen); i++) {
            Activity activity = Robolectric.buildActivity(Custompage192535.class).setup().get();
            ViewGroup content = (ViewGroup) activity.findViewById(R.id.contentLayout);
            // A second child in the content layout is the banner layout added after the page; with
            // no banner the page is the only child.
            if (content.getChildCount() == 2) {
                Banner banner = (Banner) content.getChildAt(1).findViewById(R.id.startAppBanner);
                assertEquals(View.VISIBLE, banner.getVisibility());
                bannerSeen = true;
            } else {
                assertEquals(1, content.getChildCount());
                noBannerSeen = true;
            }
        }
        assertTrue(bannerSeen && noBannerSeen);

        final View[] fallbackBase = new View[1];
        AdMobAd adMob = new AdMobAd();
        adMob.controller = new AdController() {
            @Override
            public void resetFallback() {
            }

            @Override
            public void loadFallbackAd(View baseView) {
                fallbackBase[0] = baseView;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        // AdMobAd is never ready, so showInline adds no view and passes the very same parent to
        // loadFallbackAd.
        assertFalse(adMob.showInline(activity, parent, AdViewUtils.AdViewListener.NONE));
        assertEquals(0, parent.getChildCount());
        assertSame(parent, fallbackBase[0]);
    }

    @Test
    public void pickAdSplitsEvenlyBetweenAdMobAndStartApp() {
        AdManager manager = new AdManager();
        int adMob = 0;
        int startApp = 0;
        for (int i = 0; i < 400; i++) {
            AdUnit ad = manager.pickAd();
            assertSame(manager, ad.controller);
            assertFalse(ad.loaded);
            if (ad instanceof AdMobAd) {
                adMob++;
            } else if (ad instanceof StartAppBannerAd) {
                startApp++;
            }
        }
        assertEquals(400, adMob + startApp);
        // Over 400 picks each type must win more than 120 times, a loose bound around the 200 an
        // even split gives.
        assertTrue(adMob > 120 && startApp > 120);
    }

    @Test
    public void fallbackChoosesSlotOneThenStartAppAndIgnoresANullView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout base = new FrameLayout(activity);
        base.addView(new StartAppBannerAd("app", "dev").createView(activity.getLayoutInflater()));
        Banner banner = (Banner) base.findViewById(R.id.startAppBanner);
        AdManager manager = new AdManager();
        // After resetFallback, a null base is ignored, the first call goes to slot one and leaves
        // the StartApp banner hidden, and only the second call reaches StartApp and shows it.
        manager.resetFallback();

        manager.loadFallbackAd(null);
        manager.loadFallbackAd(base);
        assertEquals(View.GONE, banner.getVisibility());
        manager.loadFallbackAd(base);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void initSdkInitialisesStartAppOnce() {
        // The static flag is cleared first so the result does not depend on tests run before; two
        // calls must log under StartAppSDK only once.
        StartAppBannerAd.sdkInitialized = false;
        AdManager.initSdk(RuntimeEnvironment.getApplication());
        AdManager.initSdk(RuntimeEnvironment.getApplication());
        assertTrue(StartAppBannerAd.sdkInitialized);
        assertEquals(1, ShadowLog.getLogsForTag("StartAppSDK").size());
    }

    @Test
    public void fullscreenPickIsOneLoadedAdMobInterstitial() {
        FullscreenAdBase first = AdSelector.pickAd();
        assertTrue(first instanceof AdMobInterstitialAd);
        assertTrue(first.loaded);
        // A second pick returns the same instance, so the selection is kept across calls.
        assertSame(first, AdSelector.pickAd());
    }

    @Test
    public void visibilityListenerHidesItsViewWhenTheAnimationEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        VisibilityAnimationListener listener = new VisibilityAnimationListener(view);
        listener.onAnimationStart(null);
        assertEquals(View.VISIBLE, view.getVisibility());
        listener.onAnimationEnd(null);
        assertEquals(View.GONE, view.getVisibility());
    }
}

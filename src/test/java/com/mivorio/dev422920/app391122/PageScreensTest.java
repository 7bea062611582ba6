/*
 * Robolectric tests of the page screens. One loop opens every screen in SCREENS and checks its
 * page, subtitle, About dialog, cross-screen link and analytics session. The other tests cover the
 * navigation extra and saved state, routing links to other apps or loading them in place,
 * downloads, the refresh spinner, back and the bar colour. Links go through the screen's own
 * WebViewClient, and results are read from Robolectric shadows.
 */
package com.mivorio.dev422920.app391122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {
    /**
     * Only the screens listed here are covered by the loops below.
     */
    private static final Class<?>[] SCREENS = {
            Custompage192535.class, Custompage192536.class, Custompage192537.class, Custompage192539.class,
            Custompage192540.class, Custompage192541.class, Custompage192542.class, Custompage192543.class,
            Custompage192544.class, Custompage192545.class, Custompage192546.class, Custompage192547.class,
            Custompage192548.class, Custompage192549.class};

    /**
     * With no state, setup() runs create, start, post-create, resume and visible; with a bundle,
     * setup(state) also restores instance state from it.
     */
    private static ActivityController<? extends Activity> open(Class<?> screen, Intent intent, Bundle state) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent);
        return state == null ? controller.setup() : controller.setup(state);
    }

    private static Activity open(Class<?> screen) {
        return open(screen, null, null).get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    /**
     * Calls the client the screen installed, as the WebView would on a link tap; true means the
     * screen handled the URL itself.
     */
    private static boolean follow(Activity activity, String url) {
        WebView webView = webView(activity);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Collects only the message text of every Analytics log line written so far in this test,
     * earlier screens' lines included.
     */
    private static List<String> analyticsLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void everyScreenOpensItsPageAndRunsItsBarMenuLinksAndSessions() throws Exception {
        for (Class<?> screen : SCREENS) {
            String name = screen.getSimpleName();
            ActivityController<? extends Activity> controller = open(screen, null, null);
            Activity activity = controller.get();

            assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
            activity.getAssets().open(name + "/index.html").close();
            assertEquals("Gallery", ((SherlockActivity) activity).getSupportActionBar().getSubtitle());
            // contains is used because the log also holds lines from the screens opened earlier in
            // the loop.
            assertTrue(analyticsLog().contains("session started: Custom Page"));

            assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(about.isShowing());
            assertEquals(activity, about.getOwnerActivity());
            assertEquals("Version 1.0", shadowOf(about).getMessage());
            about.dismiss();

            // Each screen links to a screen other than itself, since a link to its own page loads
            // in place and starts nothing.
            Class<?> other = screen == Custompage192535.class ? Custompage192536.class : Custompage192535.class;
            assertTrue(follow(activity, "file:///android_asset/" + other.getSimpleName() + "/index.html"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(other.getName(), started.getComponent().getClassName());
            // The extra carries the path after the screen's folder, leading slash included.
            assertEquals("/index.html", started.getStringExtra(LinkUtils.NAVIGATION_PAGE));

            // Pausing and stopping must end the session, so the last Analytics line is checked;
            // the screen name is the failure message for the loop.
            controller.pause().stop();
            assertTrue(name, analyticsLog().get(analyticsLog().size() - 1).startsWith("session ended: Custom Page, "));
            controller.destroy();
        }
    }

    @Test
    public void pageLoadsFromTheNavigationExtraAndFromSavedState() {
        // A navigation extra replaces index.html with that path inside the screen's folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Custompage192540.class)
                .putExtra(LinkUtils.NAVIGATION_PAGE, "/about.html");
        Activity activity = open(Custompage192540.class, intent, null).get();
        assertEquals("file:///android_asset/Custompage192540/about.html", shadowOf(webView(activity)).getLastLoadedUrl());

        ActivityController<? extends Activity> before = open(Custompage192540.class, null, null);
        // Pushing page2 onto the history makes it the visited page; the screen rebuilt from the
        // saved bundle must come back to it, not to index.html.
        shadowOf(webView(before.get())).pushEntryToHistory("file:///android_asset/Custompage192540/page2.html");
        Bundle state = new Bundle();
        before.saveInstanceState(state);
        WebView restored = webView(open(Custompage192540.class, null, state).get());
        assertEquals("file:///android_asset/Custompage192540/page2.html", restored.getUrl());

        for (Class<?> screen : SCREENS) {
            String page = "file:///android_asset/" + screen.getSimpleName() + "/page2.html";
            // Here the intent also names index.html, so restored state must win over the
            // navigation extra on every screen.
            intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(LinkUtils.NAVIGATION_PAGE, "/index.html");
            before = open(screen, intent, null);
            shadowOf(webView(before.get())).pushEntryToHistory(page);
            state = new Bundle();
            before.saveInstanceState(state);
            assertTrue(screen.getSimpleName(), state.containsKey("android:viewHierarchyState"));
            assertEquals(screen.getSimpleName(), page, webView(open(screen, intent, state).get()).getUrl());
        }
    }

    @Test
    public void linksGoToTheirAppsOrLoadInPlace() {
        Activity activity = open(Custompage192535.class);
        String ownPage = "file:///android_asset/Custompage192535/page2.html";
        // A page of the current screen is handled in place: the client answers true, starts no
        // activity and loads the URL in the same WebView.
        assertTrue(follow(activity, ownPage));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ownPage, shadowOf(webView(activity)).getLastLoadedUrl());
        // An asset outside any screen's folder does not match the app-link pattern, yet it still
        // loads in place.
        String asset = "file:///android_asset/images/photo.html";
        assertTrue(follow(activity, asset));
        assertEquals(asset, shadowOf(webView(activity)).getLastLoadedUrl());

        // tel links open the dialer with ACTION_DIAL, while the other schemes below, web pages
        // included, go out as ACTION_VIEW with the URL unchanged as data.
        assertTrue(follow(activity, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        for (String url : new String[] {"mailto:a@b.c", "geo:1,2", "market://details?id=x", "vnd.youtube:abc",
                "http://example.com/"}) {
            assertTrue(follow(activity, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // None of the outbound links changed the page loaded in the WebView.
        assertEquals(asset, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void linksThatNoAppTakesShowAToastOrLoadInPlace() {
        Activity activity = open(Custompage192542.class);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity matches the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow(activity, "tel:5551234"));
        // A failed dial shows the dialer_not_available toast and leaves the page as it was.
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/Custompage192542/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        for (String url : new String[] {"mailto:a@b.c", "http://example.com/"}) {
            assertTrue(follow(activity, url));
            // Mail and web links that no app takes fall back to loading the URL in the WebView
            // itself.
            assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void downloadGoesToAViewerForItsType() {
        Activity activity = open(Custompage192544.class);
        // The download listener is called directly, as the WebView would call it for a file it
        // does not display.
        shadowOf(webView(activity)).getDownloadListener()
                .onDownloadStart("http://example.com/a.pdf", "agent", "attachment", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a.pdf", view.getDataString());
        // The intent carries both the URL and the MIME type, so a viewer for that type is chosen.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void refreshReloadsAndItsSpinnerFollowsThePageLoad() {
        Activity activity = open(Custompage192546.class);
        WebView webView = webView(activity);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        RoboMenu menu = new RoboMenu(activity);
        // The screen's menu is built into a RoboMenu so the refresh item's action view can be
        // inspected.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "file:///android_asset/Custompage192546/index.html", null);
        // While a page loads, the refresh item carries an action view as its spinner; once the
        // load finishes, the view is removed.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        client.onPageFinished(webView, "file:///android_asset/Custompage192546/index.html");
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() {
        Activity activity = open(Custompage192548.class);
        // With history, back goes back one page and the activity stays; without history, back
        // finishes the activity.
        shadowOf(webView(activity)).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView(activity)).setCanGoBack(false);
        pressBack(activity);
        // The count stays at 1, so the second press did not go back again.
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * The activity's default back handling acts on key up after a tracked key down, so both events
     * are sent.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void barColourIsAppliedOnCreateAndAgainOnStart() {
        ActivityController<? extends Activity> controller = open(Custompage192537.class, null, null);
        // Found by the platform's internal id; the background is read from its mBackground field
        // by reflection.
        View bar = controller.get().getWindow().getDecorView()
                .findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        int colour = controller.get().getResources().getColor(R.color.action_bar);
        assertEquals(colour, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());

        ((SherlockActivity) controller.get()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
        // The colour was overwritten with 0 just before; after stop and restart it must be back,
        // so onStart applies it again.
        controller.stop().restart();
        assertEquals(colour, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
    }
}

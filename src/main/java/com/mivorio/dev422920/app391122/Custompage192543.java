/*
 * Hosts a single web page in an activity. onCreate configures the WebView, its chrome and page
 * clients and a download handler, then shows an asset page named by an intent extra, restores
 * saved WebView state or loads a default URL string resource. PageClient keeps the shared
 * pageLoading flag and the refresh spinner in step with page loads, and routes each clicked link
 * to another app, an external browser or the WebView itself. The lifecycle methods keep the ad
 * banner, the analytics session and cookie syncing in step with the activity, and call the
 * WebView's own pause and resume by reflection. The spinner only appears once onCreateOptionsMenu
 * has captured refreshItem.
 */
package com.mivorio.dev422920.app391122;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Custompage192543 extends SherlockActivity {

    /**
     * One static helper serves every instance; onCreate uses its "gallery" lookup when setting up
     * the action bar.
     */
    private static final ActionBarHelper.GalleryHelper galleryHelper = new ActionBarHelper.GalleryHelper();
    WebView webView;
    /**
     * -1 stands for "not chosen yet"; onCreate sets it once and onStart applies it again on every
     * start.
     */
    int actionBarStyle = -1;
    /**
     * Null until the menu is inflated, which keeps the progress methods from acting before then.
     */
    private MenuItem refreshItem;
    private int pageIndex = -1;
    /**
     * Never changed after this initializer, so ordinary links always take the external branch of
     * shouldOverrideUrlLoading.
     */
    private boolean openExternally = true;
    /**
     * Shared with PageClient, which raises it on page start and lowers it on finish; the menu
     * reads it to restore the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Also read by ChromeClient before it grants a location prompt; since it stays false, neither
     * the setting nor the grant happens.
     */
    private boolean geolocationEnabled = false;
    /**
     * The zoom, overview and wide-viewport settings all follow this one flag.
     */
    private boolean zoomControlsEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage192543);
        Analytics.init(this);
        // The style is only fetched when none was set earlier, so a value already stored is kept.
        if (this.actionBarStyle == -1) {
            this.actionBarStyle = ActionBarHelper.getActionBarStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
            ActionBarHelper.applyStyle(actionBar, actionBarStyle);
        }

        // Creates the sync manager that onPause, onResume and onPageFinished fetch with
        // getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Quota requests and location prompts from pages in this view are answered by
        // ChromeClient.
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Set up HTML 5 offline storage
        webView.getSettings().setDatabaseEnabled(true);
        // Stores the HTML5 database under the app's own databases folder; a package named a.b
        // gives /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Plug-ins support
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plug-ins are only switched on above API level 7 (ECLAIR_MR1).
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom controls
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        // Download support
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Opens the download with an app registered for its URL and MIME type; if none
                // exists, LinkUtils.openUrl receives the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LinkUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        // Load page
        String page = "";
        // Loading order: the saved WebView state, then a page named in the intent extra, then the
        // default content string.
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent; the check below handles that
            // the same way as an empty value.
            page = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && page != null && !page.equals("")) {
            String pageUrl = "file:///android_asset/Custompage192543" + page;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // With neither saved state nor an extra, the resource string is loaded as the URL.
            webView.loadUrl(getString(R.string.Custompage192543_webview_content));
        }

        //Show Ad View
        AdBanner.setup(this, (LinearLayout) findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);

        Bootstrap.start(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back stack into the bundle that onCreate hands to restoreState when
        // the activity is recreated.
        webView.saveState(outState);
    }

    protected final void showProgress() {
        if (refreshItem != null) {
            // Replaces the refresh icon with a spinning progress view; hideProgress clears it by
            // passing null.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            // Consuming Back here keeps the activity open while the WebView goes back one page.
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdBanner.onStart(this);
        // Applies the stored style again on every start.
        ActionBarHelper.applyStyle(getSupportActionBar(), actionBarStyle);
        // Opens an analytics session that onStop closes, so these two callbacks must stay matched.
        Analytics.startSession(this, "Custom Page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdBanner.stop();
        Analytics.endSession(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 0 comes from DialogFactory; every other id is left to the superclass.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // DialogFactory updates dialog 0 before each display; no other id gets extra preparation.
        switch (id) {
            case 0:
                DialogFactory.prepare(dialog);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.inflateMenu(inflater, menu);
        // Until this line runs, showProgress and hideProgress have no item to change; checking
        // pageLoading covers a load that began before the menu was built.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        // Refresh reloads the page. For any other item the result is false only when both
        // ActionBarHelper and the superclass decline it.
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                break;
            default:
                if (!ActionBarHelper.handleMenuItem(this, menuItem) &&
                        !super.onOptionsItemSelected(menuItem)) {
                    result = false;
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        AdBanner.pause();
        AdBanner.onPause(this);
        super.onPause();
        // The WebView's onPause is called by reflection, so a missing method is tolerated.
        invokeWebViewMethod("onPause");
        // Stops cookie syncing while paused; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        AdBanner.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdBanner.onResume(this);
    }

    @Override
    public void onBackPressed() {
        AdBanner.onBackPressed(this);
        super.onBackPressed();
    }

    private void invokeWebViewMethod(String methodName) {
        // Does nothing if the WebView has not been assigned yet.
        if (webView == null) {
            return;
        }
        try {
            // Only public methods without parameters can be found this way; every reflective
            // failure is silently ignored.
            final java.lang.reflect.Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota
                (String url, String databaseIdentifier, long quota,
                 long estimatedDatabaseSize,
                 long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the estimate to set the new quota; an estimate of 2,000,000 bytes becomes a
            // request for 4,000,000.
            estimatedDatabaseSize *= 2;
            quotaUpdater.updateQuota(estimatedDatabaseSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt
                (String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Allows the origin without saving the choice; with geolocationEnabled false the
                // prompt gets no answer.
                callback.invoke(origin, true, false);
            }
        }
    }

    private final class PageClient extends WebViewClient {

        /**
         * Tracks the last URL this client loaded or handed off; the in-place branch falls back to
         * it when about:blank is requested.
         */
        String lastUrl = "";

        public void onLoadResource(WebView view, String url) {
        }

        private PageClient() {
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            // The flag is raised before the spinner is shown, so a menu created mid-load also
            // displays progress.
            showProgress();
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            pageLoading = false;
            hideProgress();

            // Flush cookies
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(
                WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                String url) {

            // Decide how to handle the url. It can be one of the following:
            // 1. Open in external browser
            // 2. Open in internal browser
            // 3. Ignore

            if (url != null && !url.equals("")) {
                // If parsing gives no Uri, the scheme stays null and the shortcut checks are
                // skipped.
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }

                // Let the app handle its own links
                if (LinkUtils.isHandledLink(url)) {
                    // A recognised link is consumed only when handleLink succeeds; otherwise the
                    // scheme checks still run.
                    if (LinkUtils.handleLink(Custompage192543.this, url)) {
                        return true;
                    }
                }

                // Check intent shortcuts
                if (scheme != null) {
                    if (scheme.equals("tel")) {
                        try {
                            // tel: links only open the dialer; if that fails, a toast appears
                            // instead of loading the link, and the method returns true in both
                            // cases.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception ex) {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        return true;
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            // mailto, geo and market links try an outside viewer first and load in
                            // the WebView if startActivity throws; true is returned either way.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception ex) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                        return true;
                    } else if (scheme.equals("vnd.youtube")) {
                        try {
                            // vnd.youtube links get the same treatment: an outside app first, then
                            // the WebView as fallback.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception ex) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                        return true;
                    }
                }
            }

            // handle all other url
            boolean handled = true;
            if (openExternally) {
                try {
                    // Open in external browser if it's not an asset
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            // When no app accepts the URL, the inner catch loads it in place;
                            // other exceptions reach the outer catch, which falls back the same
                            // way.
                            LinkUtils.openUrl(view.getContext(), url);
                            lastUrl = url;
                        } catch (ActivityNotFoundException ex) {
                            // No application can handle it, load it here.
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } else {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                } catch (Exception e) {
                    // Any failure while checking or handing off the URL ends with it loading here.
                    view.loadUrl(url);
                    lastUrl = url;
                }
            } else if (!url.equals("file:///android_asset/webkit/")) {
                // Open all other urls in internal browser but make sure we don't load about:blank.
                if (!url.equals("about:blank")) {
                    view.loadUrl(url);
                    lastUrl = url;
                } else {
                    // A request for about:blank loads the last recorded URL instead.
                    view.loadUrl(lastUrl);
                }

            } else {
                handled = false;
            }
            return handled;
        }
    }
}

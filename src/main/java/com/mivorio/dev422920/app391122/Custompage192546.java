/*
 * Shows one page in a WebView inside an ActionBarSherlock activity and decides, link by link,
 * whether a URL opens in another app or stays in the view. onCreate sets up analytics, the action
 * bar, cookie syncing and the WebView's settings and clients, then picks the first page. The inner
 * PageWebViewClient sets the shared loading flag, which the progress helpers and
 * onCreateOptionsMenu read to swap the refresh item for a spinner. Lifecycle callbacks pass start,
 * stop, pause, resume and destroy on to the ad banner, analytics, cookie syncing and, through
 * reflection, the WebView itself. The back key steps through WebView history before it leaves the
 * activity.
 */
package com.mivorio.dev422920.app391122;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

/**
 * Activity that shows one custom page in a WebView. The first page comes from saved state,
 * then from the navigation extra, then from a string resource.
 */
public class Custompage192546 extends SherlockActivity  {

	/**
	 * Assigned in onCreate from the layout; onSaveInstanceState and onKeyDown use it without a
	 * null check, so they rely on onCreate having run first.
	 */
	WebView webView;

    /**
     * Static, so one helper is shared by every instance of this activity; onCreate asks it for the
     * "gallery" title.
     */
    private static ActionBarHelper.GalleryHelper galleryHelper = new ActionBarHelper.GalleryHelper();

    /**
     * -1 marks the style as not yet resolved; onCreate fills it in and onStart applies it to the
     * action bar again each time the activity becomes visible.
     */
    int actionBarStyle = -1;
    private int savedIndex = -1;

    /**
     * When true, shouldOverrideUrlLoading hands non-asset links to LinkUtils.openUrl rather than
     * loading them in the WebView.
     */
    private boolean openExternally = true;

    /**
     * True between onPageStarted and onPageFinished, so onCreateOptionsMenu can show the spinner
     * when the menu is built after a load has already begun.
     */
    private boolean loading = false;

    /**
     * Controls both the WebView geolocation setting in onCreate and the automatic grant in
     * onGeolocationPermissionsShowPrompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom and viewport settings in onCreate, so they are either all on
     * or all off.
     */
    private boolean zoomEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage192546);
        
        Analytics.init(this);

        // An actionBarStyle of -1 means it has not been resolved yet, so the lookup runs only once
        // per instance.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getActionBarStyle(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            String groupTitle = galleryHelper.lookup(this, "gallery");
            ActionBarHelper.setupActionBar(bar, false, groupTitle);
            ActionBarHelper.applyStyle(bar, actionBarStyle);
        }

        // The sync manager must exist before onPageFinished, onPause and onResume call
        // CookieSyncManager.getInstance, which fails if createInstance has not run.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored in this package's private data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // The plugin setting is applied only above ECLAIR_MR1 (API 7).
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is offered to any app that can view the URL with its MIME type; if no
        // activity accepts it, the URL goes to LinkUtils.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LinkUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        
        String path = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the test below treats null
            // the same as an empty string.
            path = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
        }
        
        if (savedInstanceState == null && path != null && !path.equals("")) {
            path = "file:///android_asset/" + "Custompage192546" + path;
            webView.loadUrl(path);
        } else if (savedInstanceState != null) {
            // Restoring the saved history instead of reloading keeps the user on the page and back
            // stack they had before recreation.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage192546_webview_content));
        }
        
        AdBanner.setup(this, (LinearLayout) findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);
        
        Bootstrap.start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the back/forward history that onCreate restores when the activity is recreated.
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    private MenuItem refreshItem;
    /**
     * refreshItem is null until onCreateOptionsMenu runs, so calls made earlier do nothing; the
     * menu callback catches up from the loading flag.
     */
    protected final void showProgress() {
        if (refreshItem != null) {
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
        // Back steps through WebView history first; only with no history left does the key reach
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL this client loaded or handed to another app; a navigation to about:blank in
         * the in-app branch reloads it.
         */
        String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            hideProgress();
            // Cookies are flushed after each finished page, so they are written without waiting
            // for the periodic sync.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true tells the WebView this method has dealt with the URL, either by starting
         * an app or by calling loadUrl itself; returning false lets the WebView load it normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            String scheme = null;

            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    scheme = uri.getScheme();
                }

                // URLs that LinkUtils recognises are offered to it first; if it returns false, the
                // URL goes on through the scheme checks below.
                if (LinkUtils.isHandledLink(url)) {
                    handled = LinkUtils.handleLink(Custompage192546.this, url);
                    if (handled) {
                        return true;
                    }
                }

                if (scheme != null) {
                    // Phone links open the dialer and do not place a call. If starting it fails, a
                    // toast is shown and true is still returned, so the WebView does not try to
                    // load a tel: URL.
                    if (scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    } else if (scheme.equals("vnd.youtube")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }

            // From here on, every URL counts as handled except the WebKit asset root in the in-app
            // branch.
            handled = true;
            if (openExternally) {
                try {
                    // Asset URLs stay in the WebView; any other URL is opened through
                    // LinkUtils.openUrl, falling back to an in-view load when no activity can take
                    // it.
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            LinkUtils.openUrl(view.getContext(), url);
                            lastUrl = url;
                        } catch (ActivityNotFoundException e) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } else
                    {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                }
                catch (Exception e) {
                    view.loadUrl(url);
                    lastUrl = url;
                }
            } else {
                // In-app mode: about:blank reloads lastUrl instead, and the WebKit asset root is
                // left to the WebView by returning false.
                if (!url.equals("file:///android_asset/webkit/")) {
                    if (!url.equals("about:blank")) {
                        view.loadUrl(url);
                        lastUrl = url;
                    } else {
                        view.loadUrl(lastUrl);
                    }
                } else {
                    handled = false;
                }
            }

            return handled;
        }    
    }

    private final class PageChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a database outgrows its quota, the new quota is twice the estimated size:
            // an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // When geolocation is off, the callback is never invoked and the page's request gets
            // no answer. When it is on, the origin is allowed, and the false third argument means
            // the choice is not remembered.
            if (geolocationEnabled) {
                callback.invoke(origin, true, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdBanner.onStart(this);
        // The style is applied again on every start, not only in onCreate.
        ActionBarHelper.applyStyle(getSupportActionBar(), actionBarStyle);
        // Paired with endSession in onStop, so each visible period is one analytics session.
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
        // Only dialog id 0 is built here, by DialogFactory; onPrepareDialog updates that same
        // dialog each time before it is shown.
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
        if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Shared ActionBarHelper items are added after the WebView menu; refreshItem is captured
        // here because the progress helpers depend on it.
        ActionBarHelper.inflateMenu(inflater, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Refresh reloads the current page. Other items go to ActionBarHelper, and only those it
        // does not handle reach the superclass.
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                break;
            default:
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    result = super.onOptionsItemSelected(item);
                }
        }
        return result;
    }


    @Override
    protected void onPause() {
        // The ad banner is paused before the superclass; the WebView and cookie syncing are paused
        // after it.
        AdBanner.pause();
        AdBanner.onPause(this);
        super.onPause();
        
        // WebView.onPause is looked up by name, so the call does nothing where WebView has no
        // public no-argument onPause.
        callWebViewMethod("onPause");
        // Cookie syncing stops while the activity is paused and restarts in onResume.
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
        
        // Mirrors onPause: the WebView resumes by reflection, then cookie syncing and the ad
        // banner restart.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdBanner.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // The ad banner is told before the default handling finishes the activity; onKeyDown has
        // already consumed back presses that WebView history could absorb.
        AdBanner.onBackPressed(this);
        super.onBackPressed();
    }

    // Invokes a no-argument WebView method by name, ignoring failures where it is unavailable.
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, so a missing or hidden method ends in
                // NoSuchMethodException, which is swallowed like the other two reflection
                // failures.
                java.lang.reflect.Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}

/*
 * Shows a single page in an embedded WebView, with the action bar, ad banner, analytics and cookie
 * syncing driven by the activity lifecycle. onCreate sets up the WebView and attaches
 * PageWebViewClient and PageChromeClient. It then loads a start page from a navigation extra, from
 * the saved state or from a string resource. The view client keeps the shared pageLoading flag
 * true during a load, and the refresh menu item shows a spinner for that time. Link taps go
 * through shouldOverrideUrlLoading, which passes some schemes to other apps and otherwise opens
 * links externally or in place, depending on openExternally.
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
import java.lang.reflect.Method;

public class Custompage192539 extends SherlockActivity {
  private MenuItem refreshItem;
  private int savedIndex = -1;
  /**
   * When true, tapped links that are not asset URLs go to LinkUtils.openUrl; when false, they load
   * in this WebView.
   */
  private boolean openExternally = true;
  /**
   * True from onPageStarted until onPageFinished. onCreateOptionsMenu checks it because the menu
   * can be created after a load has started.
   */
  private boolean pageLoading = false;
  /**
   * Controls both the WebView geolocation setting and the automatic grant in PageChromeClient;
   * while it is false, the permission callback is never called.
   */
  private boolean geolocationEnabled = false;
  WebView webView;
  private boolean zoomEnabled = true;
  private static ActionBarHelper.GalleryHelper galleryLoader = new ActionBarHelper.GalleryHelper();
  /**
   * -1 marks it as unresolved. onCreate reads it from ActionBarHelper once, and onStart reapplies
   * it whenever the activity becomes visible.
   */
  int actionBarStyle = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.custompage192539);
    Analytics.init(this);
    if (actionBarStyle == -1) {
      actionBarStyle = ActionBarHelper.getActionBarStyle(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, galleryLoader.lookup(this, "gallery"));
      ActionBarHelper.applyStyle(actionBar, actionBarStyle);
    }

    // Needed before the CookieSyncManager.getInstance calls in onPause, onResume and
    // onPageFinished.
    CookieSyncManager.createInstance(this);
    webView = (WebView)findViewById(R.id.webView1);
    // The clients are attached before any loadUrl, so the first page already drives the progress
    // spinner.
    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new PageWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    String databasePath = "/data/data/" + getPackageName() + "/databases/";
    webView.getSettings().setDatabasePath(databasePath);
    webView.getSettings().setDomStorageEnabled(true);
    // setPluginState does not exist on API 7 and below, so the call is skipped there.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    // Hands the download to an app that handles the URL with its MIME type; if none is installed,
    // LinkUtils.openUrl receives the plain URL.
    webView.setDownloadListener(new DownloadListener() {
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
    String startPage = "";
    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra yields null when the extra is absent, which the next condition guards
      // against.
      startPage = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
    }
    if (savedInstanceState == null && startPage != null && !startPage.equals("")) {
      startPage = "file:///android_asset/Custompage192539" + startPage;
      webView.loadUrl(startPage);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Custompage192539_webview_content));
    }
    AdBanner.setup(this, (LinearLayout)findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);
    Bootstrap.start(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Matches restoreState in onCreate so the WebView history outlives recreation of the activity.
    webView.saveState(outState);
  }

  protected final void showProgress() {
    // refreshItem stays null until onCreateOptionsMenu runs, so earlier calls have no effect.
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
    // Back walks the WebView history first; only with no earlier page does the key go to the
    // activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AdBanner.onStart(this);
    ActionBarHelper.applyStyle(getSupportActionBar(), actionBarStyle);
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
    Dialog dialog = null;
    switch (id) {
      case 0:
        dialog = DialogFactory.create(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case 0:
      DialogFactory.prepare(dialog);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    ActionBarHelper.inflateMenu(inflater, menu);
    // Stored so that showProgress and hideProgress can change the item's view as page loads start
    // and finish.
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      showProgress();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          webView.reload();
        }
        break;
      default:
        // ActionBarHelper is asked first about other items; the superclass handles an item only
        // when the helper returns false.
        handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    AdBanner.pause();

    AdBanner.onPause(this);

    super.onPause();
    // The WebView pauses after the ads and the superclass, and cookie syncing stops last. onResume
    // restarts the WebView and cookies after the superclass and resumes the ads last.
    callWebViewMethod("onPause");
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
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    AdBanner.onResume(this);
  }

  @Override
  public void onBackPressed() {
    AdBanner.onBackPressed(this);
    super.onBackPressed();
  }

  // Invokes a no-argument WebView method by reflection, ignoring it where unavailable
  private void callWebViewMethod(String name){
    if (webView != null)
      try {
        // getMethod sees only public methods. A missing method or a throwing call is swallowed, so
        // the lifecycle continues.
        Method method = WebView.class.getMethod(name);
        method.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
  }

  private final class PageWebViewClient extends WebViewClient {
    /**
     * Holds the last URL this client loaded or passed to another app; the about:blank branch loads
     * it again.
     */
    String lastUrl = "";
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      pageLoading = true;
      showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      pageLoading = false;
      hideProgress();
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

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // True means the WebView will not load the URL itself. The webkit asset URL with
      // openExternally false is the only case that returns false.
      boolean handled = true;
      boolean assetPage = false;
      if (url != null && !url.equals("")) {
        String protocol = null;
        Uri uri = Uri.parse(url);
        if (uri != null) {
          protocol = uri.getScheme();
        }
        // LinkUtils has the first chance. A link it recognizes but cannot handle continues to the
        // scheme checks below.
        assetPage = LinkUtils.isHandledLink(url);
        if (assetPage && LinkUtils.handleLink(Custompage192539.this, url)) {
          return true;
        }
        if (protocol != null) {
          // Even when dialing fails, true is returned so the WebView never loads the tel: URL; a
          // toast shows the failure.
          if (protocol.equals("tel")) {
            // Phone
            try {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
              startActivity(intent);
              lastUrl = url;
              return true;
            } catch (Exception e) {
              Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
              return true;
            }
          } else if (protocol.equals("mailto") || protocol.equals("geo") || protocol.equals("market")) {
            // Email, maps, or market
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              startActivity(intent);
              lastUrl = url;
              return true;
            } catch (Exception e) {
              // Launching the intent failed; load the URL in the WebView instead
              view.loadUrl(url);
              lastUrl = url;
              return true;
            }
          } else if (protocol.equals("vnd.youtube")) {
            // YouTube
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              startActivity(intent);
              lastUrl = url;
              return true;
            } catch (Exception e) {
              // Launching the intent failed; load the URL in the WebView instead
              view.loadUrl(url);
              lastUrl = url;
              return true;
            }
          }
        }
      }
      if (openExternally) {
        try {
          if (URLUtil.isAssetUrl(url)) {
            view.loadUrl(url);
            lastUrl = url;
          } else {
            try {
              LinkUtils.openUrl(view.getContext(), url);
              lastUrl = url;
            } catch (ActivityNotFoundException ex) {
              view.loadUrl(url);
              lastUrl = url;
            }
          }
        } catch (Exception ex) {
          view.loadUrl(url);
          lastUrl = url;
        }
      } else {
        // With openExternally false, this exact URL returns false so the WebView loads it.
        // about:blank becomes a reload of lastUrl, and any other URL loads in place.
        if (url.equals("file:///android_asset/webkit/")) {
          handled = false;
        } else if (url.equals("about:blank")) {
          // reloadContent
          view.loadUrl(lastUrl);
          url = lastUrl;
        } else {
          view.loadUrl(url);
          lastUrl = url;
        }
      }
      return handled;
    }
  }

  private final class PageChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Sets the quota to double the estimate, so an estimate of 5,000,000 bytes gives a quota of
      // 10,000,000 bytes.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        // Allows the origin without retaining the choice, so the callback fires again on the next
        // request.
        callback.invoke(origin, true, false);
      }
    }
  }
}

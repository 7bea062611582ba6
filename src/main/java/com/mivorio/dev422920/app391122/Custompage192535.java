/*
 * Shows a screen built around a WebView that opens a bundled asset page, restored history or a
 * default URL, with ads, analytics and a styled action bar around it. onCreate configures the
 * WebView (JavaScript, storage, zoom, downloads), then chooses the first page. PageWebViewClient
 * sets the shared loading flag as pages start and finish, and showProgress/hideProgress show it on
 * the refresh menu item once onCreateOptionsMenu has stored that item. shouldOverrideUrlLoading
 * sends each link to LinkUtils, to a dial or view intent by scheme, or keeps asset URLs in the
 * WebView. Lifecycle callbacks forward to AdBanner, Analytics, cookie syncing and the WebView's
 * own pause and resume.
 */
package com.mivorio.dev422920.app391122;

import android.annotation.SuppressLint;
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

public class Custompage192535 extends SherlockActivity {

	/**
	 * One static helper serves every instance of this activity; onCreate uses it only to look up
	 * the "gallery" value passed to setupActionBar.
	 */
	private static ActionBarHelper.GalleryHelper helper = new ActionBarHelper.GalleryHelper();
	/**
	 * -1 means the action bar style has not been read yet; onCreate fills it in and onStart
	 * applies it again on each start.
	 */
	int navColor = -1;
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so the progress methods must check it before use.
	 */
	private MenuItem refreshItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custompage192535);
		
		// Initialize analytics with the activity context
		Analytics.init(this);
		
		if (navColor == -1) {
			navColor = ActionBarHelper.getActionBarStyle(this);
		}

		// Set the ActionBar options
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.lookup(
					this, "gallery"));
			ActionBarHelper.applyStyle(actionBar, navColor);
		}
		
		// getInstance() in onResume, onPause and onPageFinished depends on this call having run
		// first.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// Enable Geolocation if we are doing Geolocation
		if (geolocationEnabled ) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Both clients are set before any loadUrl below, so the first page's onPageStarted already
		// reaches PageWebViewClient and sets loading.
		webView.setWebViewClient(new PageWebViewClient());
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		// Enable HTML5 Database
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Enable plugin support
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All four settings follow the one zoomEnabled flag (true), so zoom controls, wide
		// viewport and overview mode are on or off together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Enable to download file types that WebView cannot handle
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Offers the download to an app that handles both the URL and its MIME type, e.g.
				// a PDF link with "application/pdf"; if no app matches that pair,
				// LinkUtils.openUrl gets the bare URL instead.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LinkUtils.openUrl(webView.getContext(), url);
				}
			}

		});

		// getStringExtra returns null when the extra is absent, so the test below checks for both
		// null and empty.
		String navPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navPage = intent
					.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
		}
		if (savedInstanceState == null && navPage != null && !navPage.equals("")) {
			String fullUrl = "file:///android_asset/Custompage192535"
					+ navPage;
			webView.loadUrl(fullUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage192535_webview_content));
		}
		
		// Ads are set up inside contentLayout only after the first page load has been started.
		AdBanner.setup(this, (LinearLayout) findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);
		
		Bootstrap.start(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history for restoreState in onCreate, which runs whenever the activity
		// is recreated, page extra or not.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	/**
	 * Replaces the refresh button with an indeterminate spinner; before the menu exists this does
	 * nothing, which is why onCreateOptionsMenu checks loading again.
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
		// Back first steps through the WebView's history; only with no page left to go back to
		// does the key get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
        // onStart and onStop pair up: ads start, the stored colour is reapplied and an analytics
        // session opens here, and onStop stops ads and ends that session.
        AdBanner.onStart(this);
		// Update the App Actionbar background color
		ActionBarHelper.applyStyle(getSupportActionBar(), navColor);
		
		// Start the analytics session
		Analytics.startSession(this, "Custom Page");
	}

	@Override
	protected void onStop() {
		super.onStop();
        AdBanner.stop();
		// Stop the analytics session 
		Analytics.endSession(this);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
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
	protected void onPrepareDialog(final int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu,
				menu);
		ActionBarHelper.inflateMenu(inflater, menu);
		// If a page began loading before the menu was built, the spinner is shown at once instead
		// of waiting for the next onPageStarted.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true marks the item as handled; refresh reloads the current page, and other items go to
		// ActionBarHelper first and to the superclass only if it declines them.
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				retval = super.onOptionsItemSelected(item);
			}
		}
		return retval;
	}

	@Override
	protected void onPause() {
        // Ads are paused before the activity pauses, then the WebView is paused and cookie syncing
        // stops; onResume undoes these in the reverse order.
        AdBanner.pause();
        AdBanner.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");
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
	
    /*
     * Calls a no-argument WebView method by name through reflection
     */
	@SuppressLint("NewApi")
	private void invokeWebViewMethod(String methodName) {
		// getMethod finds only public methods, so on a platform where WebView has no such method
		// the NoSuchMethodException is caught and the call does nothing; errors thrown by the call
		// are swallowed too.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/* **********************************************************************
	 * General
	 * ***********************************************************************
	 */

	private int savedIndex = -1;
	private boolean openExternally = true;
	/**
	 * Shared by PageWebViewClient, which sets it, and onCreateOptionsMenu, which reads it to
	 * restore the spinner.
	 */
	private boolean loading = false;

	/* **********************************************************************
	 * Geolocation
	 * ***********************************************************************
	 */
	private boolean geolocationEnabled = false;

	/**
	 * Handles storage quota and geolocation prompts raised by page scripts.
	 */
	private final class PageChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate, e.g. an estimated 5 MB gives a 10 MB quota, so the
			// database can grow before asking again.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/*
		 * This will enable geolocation support
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// With geolocationEnabled false, the callback is never invoked and no location access
			// is granted.
			if (geolocationEnabled) {
				callback.invoke(origin, true, false);
			}
		}
	}

	/* **********************************************************************
	 * Web View Client
	 * ***********************************************************************
	 */
	private boolean zoomEnabled = true;

	private final class PageWebViewClient extends WebViewClient {

		String lastUrl = "";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks loading and shows the spinner; onPageFinished clears both.
			loading = true;
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			hideProgress();
			// Writes the cookies gathered during the page to storage once it has finished.
			CookieSyncManager.getInstance().sync();

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL skips all scheme handling and goes straight to the routing
			// below.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}
				// LinkUtils gets the first chance at a link; if handleLink returns false, the
				// scheme rules below still apply.
				if (LinkUtils.isHandledLink(url)) {
					if (LinkUtils.handleLink(Custompage192535.this,
							url)) {
						return true;
					}
				}
				if (scheme != null) {
					// ACTION_DIAL only opens the dialer with the number filled in; if no dialer
					// exists a toast is shown, and true is still returned so the WebView never
					// tries to load the tel: URL.
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									R.string.dialer_not_available,
									Toast.LENGTH_SHORT).show();
						}
						return true;
					} else if (scheme.equals("mailto") || scheme.equals("geo")
							|| scheme.equals("market")) {
						// mailto, geo and market links go to an app by ACTION_VIEW; when no app
						// can take them, the WebView loads the URL itself.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						// vnd.youtube links go to an app as well, with the same fallback of
						// loading the URL in the WebView.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
				}
			}
			// openExternally is never changed here, so this branch always runs: asset URLs stay in
			// the WebView and all others go to LinkUtils.openUrl.
			if (openExternally) {
				try {
					if (!URLUtil.isAssetUrl(url)) {
						try {
							LinkUtils.openUrl(view.getContext(), url);
							lastUrl = url;
							return true;
						} catch (ActivityNotFoundException e) {
							view.loadUrl(url);
							lastUrl = url;
						}
						return true;
					} else {
						view.loadUrl(url);
						lastUrl = url;
						return true;
					}
				} catch (Exception e) {
					// Any other failure while routing also falls back to loading the URL in the
					// WebView.
					view.loadUrl(url);
					lastUrl = url;
					return true;
				}
			} else {
				if (!url.equals("file:///android_asset/webkit/")) {
					if (!url.equals("about:blank")) {
						view.loadUrl(url);
						lastUrl = url;
					} else {
						view.loadUrl(lastUrl);
						url = lastUrl;
					}
				} else {
					return false;
				}
				return true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Load errors are ignored
		}
	}



}

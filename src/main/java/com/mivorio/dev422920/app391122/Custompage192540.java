/*
 * Shows one web page in an action-bar activity and handles the lifecycle, navigation and link
 * routing around it. onCreate configures the WebView, then loads the first page from a navigation
 * extra, from saved state or from a string resource, and finally attaches ads and analytics. Each
 * link click goes through PageWebViewClient, which sends phone, mail, map, store and video schemes
 * to other apps and, while openExternalLinks is set, passes non-asset URLs to LinkUtils. The page
 * callbacks and the options menu share pageLoading and refreshItem, so the spinner appears
 * whichever of them becomes ready first.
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

public class Custompage192540 extends SherlockActivity {
	/**
	 * Static, so every instance of this activity shares it; onCreate uses it for the "gallery"
	 * lookup passed to setupActionBar.
	 */
	private static ActionBarHelper.GalleryHelper galleryHelper =  new ActionBarHelper.GalleryHelper();
	WebView webView;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper once, and onStart
	 * reapplies it each time the activity becomes visible.
	 */
	int actionBarStyle = -1;
	private int requestCode = -1;
	/**
	 * When true, shouldOverrideUrlLoading hands each link that reaches its fallback and is not an
	 * android_asset URL to LinkUtils.openUrl instead of the WebView.
	 */
	private boolean openExternalLinks = true;
	/**
	 * Null until onCreateOptionsMenu runs, which is why showProgress and hideProgress check it
	 * before touching the action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a load that began before the menu existed, so onCreateOptionsMenu can still show the
	 * spinner.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and the grant in PageChromeClient;
	 * while false, location prompts receive no answer.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives all four zoom and viewport settings below.
	 */
	private boolean zoomEnabled = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.custompage192540);
	    
		Analytics.init(this);
	    
		if (actionBarStyle == -1)
			actionBarStyle = ActionBarHelper.getActionBarStyle(this);
		
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,false,galleryHelper.lookup(this,"gallery"));
			ActionBarHelper.applyStyle(actionBar, actionBarStyle);
		}
		
		// CookieSyncManager must exist before onResume, onPause and onPageFinished call
		// getInstance on it.
		CookieSyncManager.createInstance(this);
		 
	    webView = (WebView) findViewById(R.id.webView1);
	    webView.setWebChromeClient(new PageChromeClient());
	    if(this.geolocationEnabled)
	    	webView.getSettings().setGeolocationEnabled(true);
	    
	    webView.setWebViewClient(new PageWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    webView.getSettings().setDatabaseEnabled(true);
	    // Database files go into the app's own databases directory, built from the package name.
	    webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
	    
		// setPluginState is only called above ECLAIR_MR1, because the method does not exist before
		// API level 8.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		//make zoom controls work
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to any app that can view the URL with its MIME type; if no such
		// app exists, LinkUtils.openUrl is tried instead.
		webView.setDownloadListener(new DownloadListener()
		{
	      @Override
	      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	      {
	    	  Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	    	  intent.setDataAndType(Uri.parse(url), mimetype);
	    	  try {
	    		  startActivity(intent);
	    	  } catch (ActivityNotFoundException e) {
	    		  LinkUtils.openUrl(webView.getContext(), url);
	    	  }
	      }
	     });
		
		String openPage = "";
		Intent intent = this.getIntent();
	    if(intent != null)
	    	openPage = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
	    
	    // The extra is used only on a fresh start. On recreation, saved state wins, and with
	    // neither the URL from the string resource loads. A missing extra makes getStringExtra
	    // return null, which the null check covers.
	    if(savedInstanceState == null && openPage != null && !openPage.equals("")) {
			String page = "file:///android_asset/Custompage192540" + openPage;
			webView.loadUrl(page);
	    } else {
		    // restore state after rotation
			if (savedInstanceState != null) {
				 webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage192540_webview_content));
			}
	    }
	    
	    //ad banners
		LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.contentLayout);
		AdBanner.setup(this, adContainer, AdViewUtils.AdViewListener.NONE);
		Bootstrap.start(this);
	}
	
    /**
     * This pairs with restoreState in onCreate, which uses it whenever the activity is recreated,
     * navigation extra or not.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the state of the WebView
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
    
    /**
     * Swaps the refresh button for an indeterminate progress view; does nothing until the menu has
     * been built.
     */
    protected final void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
    
    /**
     * A null action view brings back the plain refresh icon.
     */
    protected final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Back steps through the WebView history first; only when there is nothing to go back to
	    // does the key reach the activity's default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	        handled = true;
	    } else
	    	handled = super.onKeyDown(keyCode, event);
	    return handled;
	}
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	AdBanner.onStart(this);
    	// Reapplies the style resolved in onCreate each time the activity starts.
    	ActionBarHelper.applyStyle(getSupportActionBar(), actionBarStyle);
    	Analytics.startSession(this,"Custom Page");
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	AdBanner.stop();
    	Analytics.endSession(this);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 0 is built by DialogFactory; other ids go to the platform default, which
		// returns null for ids it does not know.
		switch(id) {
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
		// Only id 0 gets extra preparation before each showing.
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case 0:
				DialogFactory.prepare(dialog);
				break;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.inflateMenu(inflater, menu);
        // Keeping the item lets the page callbacks swap its action view later.
        this.refreshItem = menu.findItem(R.id.refresh);
        
        // Covers a page load that started before the menu was inflated.
        if (pageLoading) 
        	this.showProgress();
        
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh always counts as handled; other items go to ActionBarHelper first and reach the
        // superclass only if it declines them.
        boolean success = true;

        switch(item.getItemId()) {
        	case R.id.refresh:
        		if(webView != null) webView.reload();
        		break;
        	default:
        		if(!ActionBarHelper.handleMenuItem(this, item))
        			success = super.onOptionsItemSelected(item);
        		break;
        }
        return success;
    }
	
	@Override
	protected void onPause() {
		// Ads pause before the superclass runs; the WebView is paused afterwards through
		// reflection.
		AdBanner.pause();
		AdBanner.onPause(this);
		super.onPause();
		this.invokeWebViewMethod("onPause");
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
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		
		AdBanner.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		AdBanner.onBackPressed(this);
		super.onBackPressed();
	}
	
    /**
     * Looks up a public no-argument WebView method by name and calls it, so the code runs on API
     * levels where WebView has no such public method; any lookup or invocation failure is caught
     * and nothing further happens.
     */
    private void invokeWebViewMethod (String methodName) {
		if(webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
		}
	}
    
    /**
     * Tracks page loading for the spinner and decides, for each clicked link, whether the WebView
     * or another app opens it.
     */
    private final class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			showProgress();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Flushes cookies to storage as soon as each page finishes.
			pageLoading = false;
			hideProgress();
			CookieSyncManager.getInstance().sync();
		}
		
		/**
		 * Holds the last URL this client loaded or handed off; it becomes the target when a link
		 * resolves to about:blank.
		 */
		String lastUrl = "";
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Scheme routing only runs for a non-empty URL; a null or empty URL skips straight to
			// the fallback rules below.
			if(url != null && !url.equals("")) {
				String scheme = null;
				Uri uri = Uri.parse(url);
				if(uri != null)
					scheme = uri.getScheme();
				
				// LinkUtils gets the first chance; if it recognises the link but reports it
				// unhandled, scheme routing continues.
				if(LinkUtils.isHandledLink(url)) {
					if(LinkUtils.handleLink(Custompage192540.this, url))
						return true;
				}
				
				if(scheme != null) {
					// tel: opens the dialer with the number filled in rather than placing the
					// call; without a dialer a toast appears, and the link is still consumed.
					if(scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available,
									Toast.LENGTH_SHORT).show();
							return true;
						}
					} else if(scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						// mailto, geo and market links go to any app that can view them; if none
						// starts, the WebView loads the URL itself.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if(scheme.equals("vnd.youtube")) {
						// YouTube links follow the same pattern: a viewer app first, then the
						// WebView.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
			
			// Any other link, such as an http page, goes to LinkUtils.openUrl, while android_asset
			// URLs stay in the WebView; returning true stops the WebView from loading it a second
			// time.
			if (openExternalLinks) {
				try {
					if(!URLUtil.isAssetUrl(url)) {
						try {
							LinkUtils.openUrl(view.getContext(), url);
							lastUrl = url;
						} catch (ActivityNotFoundException e) {
							view.loadUrl(url);
							lastUrl = url;
						}
					} else {
						view.loadUrl(url);
						lastUrl = url;
					}
				} catch (Exception e) {
					view.loadUrl(url);
					lastUrl = url;
				}
				return true;
			} else if(!url.equals("file:///android_asset/webkit/")) {
				if(!url.equals("about:blank")) {
					view.loadUrl(url);
					lastUrl = url;
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}
    
    private final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice what the page estimated; for example, an estimate of 5 MB raises the
			// quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// When enabled, access is allowed but not remembered (allow true, retain false);
			// otherwise the callback is never invoked.
			if(geolocationEnabled)
				callback.invoke(origin, true, false);
	    }
    }
}

/*
 * Shows one WebView page in an action-bar activity that also runs an ad banner and an analytics
 * session. onCreate sets up the WebView and its two clients, then loads a navigation page from the
 * Custompage192545 asset folder, the saved history, or the default page named in a string
 * resource. PageClient sends clicked links to the dialer, to other apps, to LinkUtils.openUrl or
 * back into the WebView. The pageLoading flag and refreshItem are shared with the menu callbacks
 * so the spinner shows whichever comes first. CookieSyncManager.createInstance in onCreate must
 * precede every later getInstance call.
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

public class Custompage192545 extends SherlockActivity
{
	/**
	 * Static, so every instance of this activity shares one helper; its lookup result for
	 * "gallery" feeds the action bar setup in onCreate.
	 */
	private static ActionBarHelper.GalleryHelper galleryHelper = new ActionBarHelper.GalleryHelper();
        WebView webView;
	/**
	 * -1 means no scheme has been chosen yet. onCreate fills it from ActionBarHelper, and onStart
	 * reapplies it on each start.
	 */
	int colorScheme = -1;
	
	private int pendingColor = -1;

	/**
	 * Stays null until onCreateOptionsMenu runs; showProgress and hideProgress check for that
	 * before touching it.
	 */
	private MenuItem refreshItem;
	
	private boolean openExternally = true;
	/**
	 * PageClient sets this when a page starts and clears it when the page finishes;
	 * onCreateOptionsMenu reads it so that a menu built mid-load still shows the spinner.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

        public void onCreate(Bundle savedInstanceState)
        {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custompage192545);
		Analytics.init(this);

		if(colorScheme == -1)
			colorScheme = ActionBarHelper.getActionBarStyle(this);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
			ActionBarHelper.applyStyle(actionBar, colorScheme);
		}

                // Creates the instance that the later CookieSyncManager.getInstance calls in
                // onPause, onResume and onPageFinished rely on; getInstance throws
                // IllegalStateException without it.
                CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
                
                webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

                // PageClient.shouldOverrideUrlLoading chooses whether a clicked link loads here or
                // is sent elsewhere.
                webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);//Allows MouseOver events to work

		//Database Set Up
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept in the app's databases folder; for a package named x.y this
		// gives /data/data/x.y/databases/.
		String dbFilePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(dbFilePath);

		webView.getSettings().setDomStorageEnabled(true);
		// ECLAIR_MR1 is API 7, so only API 8 and later, where setPluginState exists, reach this
		// call.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)//Set plugin (flash) state
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);//Not available in API 7

		//Zoom configuration
		webView.getSettings().setBuiltInZoomControls( zoomEnabled );
		// zoomEnabled controls all four settings together, so disabling it also turns off overview
		// mode and the wide viewport.
		webView.getSettings().setSupportZoom( zoomEnabled );
		webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
		webView.getSettings().setUseWideViewPort( zoomEnabled );
		
		//Set download listeners
		webView.setDownloadListener(new DownloadListener()
		{
			// Opens the download with an app registered for its MIME type. When none exists, the
			// URL goes to LinkUtils.openUrl instead.
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// The server's MIME type travels with the URL so Android can choose an app for
				// that file type; when none fits, startActivity throws ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
				    startActivity(i);
				}
				catch(ActivityNotFoundException e)
				{
				    LinkUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		//Extract Navigation URL if this page is part of a Navigation Url
		String navigationUrl = "";
		// The extra is appended to the asset folder path below; when it is absent, the null is
		// handled by validNavigationUrl like an empty string.
		Intent intent = getIntent();
		if(intent != null)
			navigationUrl = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
		
		boolean validNavigationUrl = navigationUrl != null && !navigationUrl.equals("");
		// When saved state exists it is used even if the intent still carries a navigation page,
		// so recreation returns to the page last shown rather than the start page.
		if(validNavigationUrl && savedInstanceState == null)//Open the webview with the navigation
		{
			String url = "file:///android_asset/Custompage192545" + navigationUrl;
			webView.loadUrl(url);
		}
		else if(savedInstanceState!= null)//If the activity has been running, restore the state instead
			webView.restoreState(savedInstanceState);
		else//else load the default webview
			webView.loadUrl(getString(R.string.Custompage192545_webview_content));
		
		// AdBanner.setup adds the banner to contentLayout; the lifecycle methods below forward its
		// start, pause, resume, destroy and back-press hooks.
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdBanner.setup(this, contentLayout, AdViewUtils.AdViewListener.NONE);
		Bootstrap.start(this);
        }

	/**
	 * Stores the WebView history in the bundle that onCreate restores when the activity is
	 * recreated, navigation page or not.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
    
	/**
	 * Replaces the refresh icon with an indeterminate progress view; hideProgress resets the
	 * action view to bring the icon back.
	 */
	protected final void showProgress()
	{
		if(refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideProgress()
	{
		if(refreshItem != null)
			refreshItem.setActionView(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView history while there is any, and passes to the default
		// handling only when none is left.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		AdBanner.onStart(this);
		
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyStyle(actionBar, colorScheme);
		
		// Ends in onStop via Analytics.endSession, so each visible stretch of the activity forms
		// one session.
		Analytics.startSession(this, "Custom Page");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
                AdBanner.stop();
		Analytics.endSession(this);
	}
        
        /**
         * Override onCreateDialog
         */
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    Dialog dialog = null;
	    switch(id)
	    {
		// DialogFactory creates dialog id 0, and the activity keeps it after the first showing;
		// onPrepareDialog refreshes it with DialogFactory.prepare before each showing.
		case 0:
		    dialog = DialogFactory.create(this);
		    break;
		default:
		    dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

        /**
         * Override onPrepareDialog
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog)
        {
            super.onPrepareDialog(id, dialog);

	    switch(id)
	    {
		case 0:
		    DialogFactory.prepare(dialog);
		    break;
        default:
	    }
        }

        @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		int menuResId = R.menu.webview_options_menu;
		menuInflater.inflate(menuResId, menu);
		ActionBarHelper.inflateMenu(menuInflater, menu);

		//Set handle to the progress item
		refreshItem = menu.findItem(R.id.refresh);
		
		// If loading began before the menu existed, onPageStarted found refreshItem null and
		// showed nothing, so pageLoading is checked here to show the spinner late.
		if(pageLoading)
			showProgress();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int itemId = item.getItemId();
		switch(itemId)
		{
			// The reload fires PageClient.onPageStarted, which turns this item into the spinner
			// until the page finishes.
			case R.id.refresh:
				if(webView != null)
					webView.reload();
				break;
			default:
				// Unmatched items go to ActionBarHelper first and to the superclass only when it
				// returns false.
				result = ActionBarHelper.handleMenuItem(this, item);
				if(!result)
					result = super.onOptionsItemSelected(item);
		}
		return result;
	}

        /**
         * Pause the banner and the web view when leaving the activity
         */
	protected void onPause()
	{
		AdBanner.pause();
		AdBanner.onPause(this);
		super.onPause();
		// WebView.onPause and onResume are public only from API 11, so they are resolved by name;
		// on older platforms the NoSuchMethodException is swallowed and nothing happens.
		invokeWebViewMethod("onPause");
		// Stops the periodic cookie flush begun in onResume; onPageFinished still syncs after each
		// page.
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onDestroy()
	{
		AdBanner.onDestroy(this);
		super.onDestroy();
	}

    protected void onResume()
    {
    	    super.onResume();
    	    invokeWebViewMethod("onResume");
    	    CookieSyncManager.getInstance().startSync();
	    AdBanner.onResume(this);
    }

	public void onBackPressed()
	{
		AdBanner.onBackPressed(this);
		super.onBackPressed();
	}
	
	//Calls a no-argument WebView method by reflection, ignoring failures
	private void invokeWebViewMethod(String method)
	{
		if(webView != null)
		{
			try
			{
				// getMethod sees public methods, inherited ones included, and with no parameter
				// types it matches only no-argument methods such as onPause and onResume.
				Method webViewMethod = WebView.class.getMethod(method);
				webViewMethod.invoke(webView);
			}
			catch(NoSuchMethodException e){}
			catch(IllegalAccessException e){}
			catch(InvocationTargetException e){}
		}
	}

	
	/********************
	 * PRIVATE INNER CLASS
	 ********************/

	private final class PageClient extends WebViewClient
	{
                /**
                 * Holds the most recent URL this client loaded or passed to another app; it starts
                 * empty.
                 */
                String lastUrl = "";
                    
                public final void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                        // The flag persists after this call so that onCreateOptionsMenu can show
                        // the spinner if the menu is built later.
                        pageLoading = true;
                        showProgress();
                }

                public final void onPageFinished(WebView view, String url)
                {
                        pageLoading = false;
                        hideProgress();
			// Writes the finished page's cookies out at once rather than at the next periodic
			// sync.
			CookieSyncManager.getInstance().sync();
                }
                
                /**
                 * This override and onReceivedError below have empty bodies, so resource loads and
                 * load errors get no custom handling.
                 */
                @Override
                public final void onLoadResource(WebView view, String url)
                {
                }
                
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String url)
                {
                }

                @Override
                public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
                {
                        return super.shouldInterceptRequest(view, url);
                }
                
                /**
                 * A true result stops the WebView from loading the URL itself, so paths that keep
                 * the page here call view.loadUrl explicitly; false would let the WebView proceed
                 * normally.
                 */
                public final boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    String toastMsg;
                    boolean result = true;
                    Intent i;
                    String scheme;

                    if(url != null && !url.equals(""))
		    {
			scheme = null;
		    	Uri uri = Uri.parse(url);
			if(uri != null)
				scheme = uri.getScheme();
			
			// LinkUtils gets the first chance; if it recognizes and handles the link, the method
			// returns at once.
			if(LinkUtils.isHandledLink(url) && LinkUtils.handleLink(Custompage192545.this, url))
				return true;
			// Guards the entire tel, mailto and vnd.youtube chain, so a URL with no scheme falls
			// through to the general handling below.
			if(scheme != null)
			if(scheme.equals("tel"))
			{
				try
				{
					// ACTION_DIAL opens the dialer with the number but does not call. If that
					// fails, a toast is shown and true is still returned, so the WebView never
					// loads the tel: URL.
					i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(i);
					lastUrl = url;
				}
				catch(Exception e)
				{
					//Dialer not available
                    toastMsg = getResources().getString(R.string.dialer_not_available);
					Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		        else if(scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
                        {
                                // mailto, geo and market links go to whatever app handles them;
                                // without one, the URL loads in the WebView instead and is
                                // recorded in lastUrl.
                                try
                                {
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                        lastUrl = url;
                                }
                                catch(Exception e)
                                {
                                        view.loadUrl(url);
                                        lastUrl = url;
                                }
                                return true;
                        }
			else if(scheme != null && scheme.equals("vnd.youtube"))
			{
                                // YouTube app links are opened externally when possible and
                                // otherwise loaded here.
                                try
                                {
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                        lastUrl = url;
                                }
                                catch(Exception e)
                                {
                                        view.loadUrl(url);
                                        lastUrl = url;
                                }
                                return true;
			}
		    }

		    // While openExternally is set, asset URLs load in this WebView and all others go to
		    // LinkUtils.openUrl. ActivityNotFoundException there, or any other exception, leads to
		    // loading the URL here instead, with lastUrl updated in each case.
		    if(openExternally)
                    try
                    {
                    	if(URLUtil.isAssetUrl(url))
                    	{
	                    	view.loadUrl(url);
                    		lastUrl = url;
                    		result = true;
                    	}
                    	else try
                        {
                                LinkUtils.openUrl(view.getContext(), url);
                                lastUrl = url;
				result = true;
                        }
                        catch(ActivityNotFoundException e)
                        {
                                view.loadUrl(url);
                                lastUrl = url;
				result = true;
                        }
                    }
                    catch(Exception e)
                    {
                            view.loadUrl(url);
                            lastUrl = url;
			    result = true;
                    }
                    else if(url.equals("file:///android_asset/webkit/"))
                            result = false;
                    else if(url.equals("about:blank"))
                    {
                            view.loadUrl(lastUrl);
                    }
                    else
                    {
                            view.loadUrl(url);
                            lastUrl = url;
                    }
                return result;
                }

        }


	private final class ChromeClient extends WebChromeClient
	{          
                @Override
                public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
                        // The new quota is double the page's estimate; for example, an estimate of
                        // 5 MB becomes 10 MB, leaving headroom before this callback runs again.
                        long db_quota = 2 * estimatedSize;
                        quotaUpdater.updateQuota(db_quota);
		}
                
                public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
                        // When enabled, this grants location to the origin without retaining the
                        // grant, so the callback repeats on later requests; when disabled, the
                        // callback is not invoked.
                        if(geolocationEnabled)
                                callback.invoke(origin, true, false);
		}

	}//END PRIVATE INNER CLASS

}

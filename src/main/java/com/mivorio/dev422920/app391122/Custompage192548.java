/*
 * Shows a WebView screen that loads bundled asset content or a default page, sends link clicks
 * either to other apps or back into the view, and passes downloads to a viewer app. onCreate sets
 * up the view, installs the UrlClient and ChromeClient inner classes, and picks the first page.
 * The lifecycle callbacks then pause, resume and save the view, together with the ad banner, the
 * analytics session and cookie sync. UrlClient sets the shared loading flag and toggles the
 * refresh item's spinner. onCreateOptionsMenu also reads that flag, because the menu can be built
 * after a load has already begun. CookieSyncManager.createInstance in onCreate must run before the
 * getInstance calls in onPause, onResume and onPageFinished.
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

public class Custompage192548 extends SherlockActivity {
	/**
	 * Static, so every instance of this activity shares one helper; onCreate passes its "gallery"
	 * lookup to the action bar setup.
	 */
	private static ActionBarHelper.GalleryHelper galleryHelper = new ActionBarHelper.GalleryHelper();

    
  WebView webView;
  		
		/**
		 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getActionBarStyle, and
		 * onStart reapplies it.
		 */
		int actionBarStyle = -1;
		private int pendingState = -1;
		/**
		 * Set by onCreateOptionsMenu and null until the menu exists, which is why showProgress and
		 * hideProgress check it before use.
		 */
		private MenuItem refreshItem;
		/**
		 * When true, shouldOverrideUrlLoading sends non-asset links out through LinkUtils; when
		 * false, it loads them in this view.
		 */
		private boolean allowExternalLinks = true;
  	/**
  	 * True from onPageStarted until onPageFinished; it lets onCreateOptionsMenu show the spinner
  	 * for a load that began before the menu was built.
  	 */
  	private boolean loading = false;
  	/**
  	 * Controls both the WebView geolocation setting in onCreate and the permission answer in
  	 * ChromeClient; it starts false, so neither is switched on.
  	 */
  	private boolean geolocationEnabled = false;
  	/**
  	 * One switch for the four zoom and viewport settings applied in onCreate.
  	 */
  	private boolean zoomEnabled = true;
						
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage192548);        
        Analytics.init(this);

		if(actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getActionBarStyle(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
			ActionBarHelper.applyStyle(actionBar, actionBarStyle);
		}
    	
    	
      // Must run before any CookieSyncManager.getInstance call in this class; onPause, onResume
      // and onPageFinished all rely on it.
      CookieSyncManager.createInstance(this);    	
      	      
      webView = (WebView)this.findViewById(R.id.webView1);
      webView.setWebChromeClient(new ChromeClient());
      
      if(geolocationEnabled) {
        webView.getSettings().setGeolocationEnabled(true);
      }
      
      webView.setWebViewClient(new UrlClient());
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setLightTouchEnabled(true);
      webView.getSettings().setDatabaseEnabled(true);
      // For a package named com.example.app, the path is /data/data/com.example.app/databases/.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);      
      // PluginState exists from API level 8, the first level above ECLAIR_MR1, so older platforms
      // skip this call.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {        
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }      
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);
      
      
      // Offers each download to an app that can view the URL with the given MIME type; if none is
      // installed, ActivityNotFoundException falls back to LinkUtils.openUrl with the bare URL.
      webView.setDownloadListener(new DownloadListener() {			
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				    long contentLength) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse(url), mimetype);
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						LinkUtils.openUrl(webView.getContext(), url);
					}					
				}
			});
      
      // Saved state wins over a navigation extra, which wins over the default content string. The
      // extra is appended as is, with no separator added.
      String page = "";
      Intent intent = getIntent();
      if(intent != null) {
      	page = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
      }
			if(savedInstanceState == null && page != null && !page.equals("")) {
				String url = "file:///android_asset/Custompage192548" + page;
				webView.loadUrl(url);
			} else if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);				
			} else {
				webView.loadUrl(getString(R.string.Custompage192548_webview_content));
			}

			AdBanner.setup(this, (LinearLayout)findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);      
    	
		  Bootstrap.start(this);    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saves the back/forward list that onCreate restores when the activity is recreated.
    	super.onSaveInstanceState(outState);
    	webView.saveState(outState);
    }
    
	/**
	 * Replaces the refresh item with an indeterminate progress view; does nothing until the menu
	 * has been built.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Clears the action view, so the refresh item shows its normal look again.
	 */
	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
    
    @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	      // Back first steps through the WebView's history; only when there is nothing to go back
	      // to does the key reach the activity, and from there onBackPressed.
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
			// Applies the style resolved in onCreate again each time the activity starts.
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
        Dialog dialog;
        // Only dialog id 0 is built here, by DialogFactory; any other id goes to the default
        // handler.
        switch(id) {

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
        // Id 0 is refreshed by DialogFactory.prepare each time it is shown; other ids get no extra
        // preparation.
        switch(id) {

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
		
		// Kept so the page callbacks can swap its action view; if a load is already running, the
		// spinner is shown now, because onPageStarted ran while this was still null.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showProgress();
		}		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true when refresh or ActionBarHelper handled the item; otherwise the superclass
	    // decides.
	    boolean retVal = true;
	    switch (item.getItemId()) {
	    
	        case R.id.refresh:
	        	if (webView != null) {
	        		webView.reload();
	        	}
	          break;
	          
	       default:
	          if (! ActionBarHelper.handleMenuItem(this, item)) {
	              retVal = super.onOptionsItemSelected(item);
	          }
	        break;  
	    }
	    return retVal;
	}
    
    
    @Override
    protected void onPause() {
			 // The ad banner is paused before the activity's own onPause; the WebView and cookie
			 // sync are paused after it.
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

    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
       super.onResume();        
       // Resumes the WebView through reflection, then restarts the cookie syncing that onPause
       // stopped.
       invokeWebViewMethod("onResume");
       CookieSyncManager.getInstance().startSync();            
       AdBanner.onResume(this);
    }
    
    @Override
    public void onBackPressed() {
    	AdBanner.onBackPressed(this);
    	super.onBackPressed();
    }
    
    /**
     * Attempt to invoke the no-argument method 'name' on the web view.
     * @param name
     */
    private void invokeWebViewMethod(String name) {
         // Looking the method up by name, instead of calling it directly, lets this run on
         // platform levels where WebView has no such public method; getMethod then throws
         // NoSuchMethodException and nothing is invoked.
         if(webView != null) {
             try {
                 Method method = WebView.class.getMethod(name);
                 method.invoke(webView);
             } catch(NoSuchMethodException e) {
             } catch(IllegalAccessException e) {
             } catch(InvocationTargetException e) {
             }
         }
    }

  private final class UrlClient extends WebViewClient {
  	
  	/**
  	 * Starts empty and is read only when, with external links disallowed, a navigation asks for
  	 * about:blank.
  	 */
  	String lastUrl = "";

    @Override
    public void onPageFinished(WebView view, String url) {
      loading = false;
      hideProgress();
			// Writes cookies to storage as soon as each page finishes, instead of waiting for the
			// periodic sync.
			CookieSyncManager.getInstance().sync();             
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
    
	  @Override
    public void onLoadResource(WebView view, String url) {    	
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      loading = true;
			showProgress();
    }
    
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {    	
    	return super.shouldInterceptRequest(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
      // True tells the WebView that this method handled the URL, even on paths where it then calls
      // view.loadUrl itself; false lets the WebView load the URL normally.
      boolean result = true;
       
      // A null or empty URL skips the scheme checks and goes straight to the allowExternalLinks
      // handling below.
      if(url == null || url.equals("") ) {
      } else {
      	
      	Uri uri = Uri.parse(url);
      	String scheme = null;
      	if(uri!=null) {
      		scheme = uri.getScheme();
      	}
      	
        // LinkUtils gets the first chance at the link; if handleLink returns false, the scheme
        // checks still run.
        if(LinkUtils.isHandledLink(url)) {
          if(LinkUtils.handleLink(Custompage192548.this,url)) {
            return result;             
          }
        }
        
  			if (scheme != null) {
  				// tel opens the dialer with the number filled in rather than placing a call; if no
  				// dialer starts, only a toast is shown and the page stays as it is.
  				if (scheme.equals("tel")) {
  					try {
  						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
  						startActivity(intent);
  						lastUrl = url;
  					} catch (Exception e) {
  						Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
  					}
  					return result;
  				} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
  					try {
  						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  						startActivity(intent);
  						lastUrl = url;
  					} catch (Exception e) {
  						view.loadUrl(url);
  						lastUrl = url;
  						return result;

  					}
  					return result;
  				} else if (scheme.equals("vnd.youtube")) {
  					try {
  						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  						startActivity(intent);
  						lastUrl = url;
  					} catch (Exception e) {
  						view.loadUrl(url);
  						lastUrl = url;
  						return result;

  					}
  					return result;
  				}
  			}
      }
          
        // Every other scheme, URLs with no scheme, and null or empty URLs end up here.
        if (allowExternalLinks) {
        	try {
						// Asset URLs always stay in this view; other URLs go to LinkUtils.openUrl,
						// and the view is the fallback when no activity can handle them.
						if(!URLUtil.isAssetUrl(url)) {						
	        		try {
								LinkUtils.openUrl(view.getContext(), url);
		         		lastUrl = url;
							} catch (ActivityNotFoundException e) {
								view.loadUrl(url);
		         		lastUrl = url;
	        				return result;
							}
						} else {
    					view.loadUrl(url);
    	    		lastUrl = url;
							return result;
						}						
        	} catch(Exception e) {
						view.loadUrl(url);
            lastUrl = url;
            return result;
        	}
        } else {
          result = false;
          if(!url.equals("file:///android_asset/webkit/")) {
	        	if(!url.equals("about:blank")) {
	  					view.loadUrl(url);
		         	lastUrl = url;
		        } else {
					    view.loadUrl(lastUrl);
		        }
		        result = true;
          }
        }
      return result; 
    }
  }
  
  private final class ChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimate; for example, an estimated 5 MB yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize*2);
    }
    
    
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
    	if(geolocationEnabled) {
    		// Allows the origin for this request only; passing false for retain means the grant is
    		// not remembered.
    		callback.invoke(origin, true, false);
    	}
    }
  }
}

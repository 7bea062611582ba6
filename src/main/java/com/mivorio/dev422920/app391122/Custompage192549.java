/*
 * Runs a WebView screen that opens a bundled asset page or a default page, decides for each
 * clicked link whether another app or this view handles it, and sends downloads to a viewer app.
 * onCreate configures the view, installs the inner UrlClient and ChromeClient, and chooses the
 * starting content. The lifecycle methods keep the view, the ad banner, the analytics session and
 * cookie sync in step. UrlClient and onCreateOptionsMenu share the loading flag and the refresh
 * item, so the spinner appears whichever of the two happens first.
 * CookieSyncManager.createInstance in onCreate must come before the getInstance calls used by
 * onPause, onResume and onPageFinished.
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

public class Custompage192549 extends SherlockActivity {
	/**
	 * One static helper serves every instance of this activity; onCreate uses it to look up
	 * "gallery" for the action bar.
	 */
	private static ActionBarHelper.GalleryHelper galleryHelper = new ActionBarHelper.GalleryHelper();

    
  WebView webView;
  		
		/**
		 * -1 means not yet resolved; onCreate fills it in once from ActionBarHelper, and onStart
		 * applies it again.
		 */
		int actionBarStyle = -1;
		private int pendingState = -1;
		/**
		 * Null until onCreateOptionsMenu runs, so both progress methods check it before use.
		 */
		private MenuItem refreshItem;
		/**
		 * Decides whether non-asset links leave the app through LinkUtils (true) or load inside
		 * this view (false).
		 */
		private boolean allowExternalLinks = true;
  	/**
  	 * Set by onPageStarted and cleared by onPageFinished; the menu reads it to catch loads that
  	 * began before the menu existed.
  	 */
  	private boolean loading = false;
  	/**
  	 * Used both for the WebView geolocation setting and for answering permission prompts; its
  	 * initial false value enables neither.
  	 */
  	private boolean geolocationEnabled = false;
  	/**
  	 * A single flag feeding the four zoom and viewport settings below.
  	 */
  	private boolean zoomEnabled = true;
						
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custompage192549);        
        Analytics.init(this);

		if(actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getActionBarStyle(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, galleryHelper.lookup(this, "gallery"));
			ActionBarHelper.applyStyle(actionBar, actionBarStyle);
		}
    	
    	
      // Creates the cookie sync singleton that later getInstance calls in this class depend on.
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
      // The database path is built from the package name, giving /data/data/<package>/databases/.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);      
      // Only API level 8 and above, where WebSettings.PluginState exists, reach this call.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {        
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }      
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);
      
      
      // Each download goes first to an app that can view the URL with its MIME type; when none
      // exists, LinkUtils.openUrl receives the URL instead.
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
      
      // Priority is saved state, then navigation extra, then the default content string. The extra
      // is joined to the asset path with no separator.
      String page = "";
      Intent intent = getIntent();
      if(intent != null) {
      	page = intent.getStringExtra("com.mivorio.dev422920.app391122.NAVIGATION_PAGE");
      }
			if(savedInstanceState == null && page != null && !page.equals("")) {
				String url = "file:///android_asset/Custompage192549" + page;
				webView.loadUrl(url);
			} else if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);				
			} else {
				webView.loadUrl(getString(R.string.Custompage192549_webview_content));
			}

			AdBanner.setup(this, (LinearLayout)findViewById(R.id.contentLayout), AdViewUtils.AdViewListener.NONE);      
    	
		  Bootstrap.start(this);    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stores the back/forward list that onCreate restores when the activity is recreated.
    	webView.saveState(outState);
    }
    
	/**
	 * Shows the indeterminate progress view in place of the refresh item, once that item exists.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Removes the progress view, so the refresh item shows its usual look again.
	 */
	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
    
    @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	      // Back steps through web history while there is any; only then does it fall to the
	      // activity and onBackPressed.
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
			// Applies the style resolved in onCreate again on every start.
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
        // Only id 0 gets a dialog from DialogFactory; other ids go to the default implementation.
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
        // Only id 0 is prepared again before each showing.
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
		
		// Kept for the page callbacks; if loading is already true, the spinner is shown now, since
		// onPageStarted found no item to change.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showProgress();
		}		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays true when refresh or ActionBarHelper handles the item; otherwise the superclass
	    // result is returned.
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
			 // Ads are paused before the activity's onPause, and the WebView and cookie sync after
			 // it.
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
       // Restarts the WebView through reflection and resumes the cookie syncing that onPause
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
         // The reflective lookup lets this run where WebView has no public method of that name;
         // getMethod then throws and no call is made.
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
  	 * Empty until a URL is recorded; used only to answer about:blank when external links are
  	 * disallowed.
  	 */
  	String lastUrl = "";

    @Override
    public void onPageFinished(WebView view, String url) {
      loading = false;
      hideProgress();
			// Saves cookies as soon as each page finishes loading.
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
      // The shared flag lets onCreateOptionsMenu show the spinner if the menu is built later.
      loading = true;
			showProgress();
    }
    
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {    	
    	return super.shouldInterceptRequest(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
      // Returning true means this method dealt with the URL, even where it calls view.loadUrl
      // itself; false hands loading back to the WebView.
      boolean result = true;
       
      // Null or empty URLs skip the scheme checks below and go straight to the allowExternalLinks
      // handling.
      if(url == null || url.equals("") ) {
      } else {
      	
      	Uri uri = Uri.parse(url);
      	String scheme = null;
      	if(uri!=null) {
      		scheme = uri.getScheme();
      	}
      	
        // LinkUtils is tried first; a false from handleLink lets the scheme checks continue.
        if(LinkUtils.isHandledLink(url)) {
          if(LinkUtils.handleLink(Custompage192549.this,url)) {
            return result;             
          }
        }
        
  			if (scheme != null) {
  				// tel only opens the dialer with the number filled in; if that fails, a toast is
  				// shown and no navigation happens.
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
          
        if (allowExternalLinks) {
        	try {
						// Asset URLs load here; other URLs go out through LinkUtils.openUrl, and
						// come back to this view if no activity matches.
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
      // The quota becomes double the estimate; an estimate of 3 MB grants 6 MB.
      quotaUpdater.updateQuota(estimatedSize*2);
    }
    
    
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
    	if(geolocationEnabled) {
    		// Grants access for this request without retaining it, and only when
    		// geolocationEnabled is true.
    		callback.invoke(origin, true, false);
    	}
    }
  }
}

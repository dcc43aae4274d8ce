/*
 * An Android activity that shows bundled HTML pages in a WebView with JavaScript, DOM and database
 * storage, cookies, zoom and downloads turned on. The first page comes from a navigation extra,
 * saved state or a default string resource. ChromeClient answers database quota and geolocation
 * prompts. A prompt that needs runtime permission is parked in two fields until
 * onRequestPermissionsResult answers it under request code 1. PageClient sends every navigation
 * through handleUrl, which hands special schemes to other apps, while its page callbacks keep
 * currentUrl and the loading flag that drive the refresh item and the Retry dialog.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Html106361 extends AndromoActivity
{
	/**
	 * Assigned in onCreate and set to null in onDestroy and onRenderProcessGone, so every later
	 * use checks for null first.
	 */
	WebView webView;
	MenuItem refreshItem;
	int lastCode = -1;
	/**
	 * Holds the URL of the last page that started loading, except about:blank; refresh and Retry
	 * reload it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; showRetryDialog only opens its dialog while this is set.
	 */
	private boolean resumed;
	private int pendingIndex = -1;
	/**
	 * While true, handleUrl opens each non-web URI outside the WebView once the fixed schemes are
	 * checked. The sms branch and the asset and about:blank handling at the end of handleUrl then
	 * never run.
	 */
	private boolean useExternalHandler = true;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created during a load can
	 * still expand the refresh item.
	 */
	private boolean loading = false;
	/**
	 * Left false, so onCreate does not enable WebView geolocation and every geolocation prompt is
	 * denied straight away.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds a geolocation prompt that is waiting for the user, from the permission request until
	 * onRequestPermissionsResult or the rationale dialog answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	// Calls a no-argument WebView method by name via reflection
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			}
		}
	}
	
	// Checks that a page URL stays inside the activity's asset folder
	private static boolean isAssetPage(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null || !path.startsWith("/android_asset/Html106361")) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Requested together under code 1, the only code onRequestPermissionsResult answers.
	 */
	private static String[] locationPermissions = {
		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION"
	};

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	
	@Override
	protected String getActivityType() {
		return "HTML Archive";
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Html106361_activity_title);
	}
	
	/**
	 * Static, so every instance of this activity shares one coordinator when deciding on
	 * interstitials.
	 */
	private static AndromoActivity.AdCoordinator adCoordinator = new AndromoActivity.AdCoordinator();
	@Override
	protected boolean shouldShowInterstitial() {
		return adCoordinator.shouldShowAd(this, "none");
	}
	
	@Override
	protected void setupContentView() {
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public void refreshAds() {
		super.refreshAds();
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it
	 * again.
	 */
	protected void updateRefreshItem() {
		if(refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupToolbar(R.string.Html106361_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		// Both clients are attached before the first loadUrl, so the initial load already reaches
		// onPageStarted and handleUrl.
		webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies are set only on Lollipop and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		 
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// All zoom settings follow zoomEnabled, while the on-screen zoom buttons stay hidden,
		// leaving pinch zoom alone.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		
		// Download links are sent to an app that can view the MIME type. If no app is found, the
		// URL is opened through IntentHelper instead.
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		    	// Hand the download to an app that can view it
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	Uri uri = Uri.parse(url);
		    	intent.setDataAndType(uri, mimetype);
		    	try{
		    		startActivity(intent);
		    	} catch(ActivityNotFoundException aex) {
		    		// Fall back to opening the URL externally
		    		IntentHelper.openUrl(webView.getContext(), url);
		    	}
			}
		});

		
        // An empty or missing extra restores the saved WebView state when the activity is being
        // recreated, and otherwise loads the default content resource.
        String page = "";
        Intent intent = getIntent();
        if(intent != null) {
            String value = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.NAVIGATION_PAGE");
            if(value != null) {
            	page = value;
            }
        }
		
    	if(page == null || page.equals("")) {
    		if(savedInstanceState != null) {
	    		webView.restoreState(savedInstanceState);
    		} else {
    			webView.loadUrl(getString(R.string.Html106361_webview_content));
    		}
    	} else {
    		page = "file:///android_asset/Html106361" + page;
    		if(isAssetPage(page)) {
    			webView.loadUrl(page);
    		} else {
    			webView.loadUrl(getString(R.string.Html106361_webview_content));
    		}
    	}

        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so updateRefreshItem and onPageFinished can expand and collapse it later.
		refreshItem = menu.findItem(R.id.refresh);
		if(loading)
			updateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed after super, then set to null so later callbacks skip it.
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and reaches the activity only when no history
		// is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.refresh) {
			if(webView != null) {
				// currentUrl never holds about:blank, so refreshing after an error reloads the failed
				// page.
				if(currentUrl != null)
					webView.loadUrl(currentUrl);
				else
                    webView.reload();
			}
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The WebView is paused with the activity, and the resumed flag gates the retry
		// dialog.
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a parked prompt is handled here; every other result goes to the
		// superclass.
		if(requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		// Granted only if the array is non-empty and every entry is PERMISSION_GRANTED. For
		// example, [GRANTED, DENIED] gives false, and an empty array also gives false.
		boolean granted = false;
		if(grantResults.length > 0) {
			for(int result : grantResults) {
				if(result == PackageManager.PERMISSION_GRANTED)
					granted = true;
				else {
			    	granted = false; 
			    	break;
				}
			}
		}
		
		// The final false tells the WebView not to remember the decision. The fields are then
		// cleared so a later result can't answer the same prompt twice.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(webView != null)
			webView.saveState(outState);
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grant twice the estimated size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if(geolocationEnabled) {
				// When both location permissions are already held, the prompt is allowed at once
				// and nothing is parked.
				if(android.support.v4.content.ContextCompat.checkSelfPermission(Html106361.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Html106361.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true,  false);
					return;
				}
				
				// Parked before asking, because the answer arrives later, in
				// onRequestPermissionsResult or in the dialog's listeners.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				
				// If the system wants a rationale, a dialog explains the request first. OK
				// triggers the permission request, while Cancel or dismissing the dialog denies
				// the prompt.
				if(ActivityCompat.shouldShowRequestPermissionRationale(Html106361.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Html106361.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener() {
						@Override
			            public void onClick(DialogInterface dialog, int which) {
			                switch(which) {
			                case DialogInterface.BUTTON_POSITIVE:
			      		    	ActivityCompat.requestPermissions(Html106361.this, locationPermissions, 1);
			                    break;
			                case DialogInterface.BUTTON_NEGATIVE:
			                	pendingGeoCallback.invoke(pendingGeoOrigin, false,  false);
			                	break;
			                }
			            }
			        };
			        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
		                	pendingGeoCallback.invoke(pendingGeoOrigin, false,  false);
						}
			        };
			        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html106361.this);
			        builder.setMessage(getString(R.string.location_permission_request))
				        .setPositiveButton(android.R.string.ok, onButtonClick)
				        .setNegativeButton(android.R.string.cancel, onButtonClick)
				        .setOnCancelListener(onCancel)
				        .create()
				        .show();
				} else {
			    	ActivityCompat.requestPermissions(Html106361.this, locationPermissions, 1);
				}
			} else {
                callback.invoke(origin, false,  false);
			}
		}
	}
	
	
	final class PageClient extends WebViewClient
	{
		/**
		 * Records the last URL that handleUrl or the open helpers dealt with; a later about:blank
		 * navigation replays it.
		 */
		String lastRequestedUrl = "";
		
		/**
		 * Returns true when the activity started. Any exception returns false, with a toast only
		 * when errorMessage is non-zero. The callers here ignore the return value.
		 */
		private boolean openIntent(String action, Uri uri, int errorMessage) {
			lastRequestedUrl = uri.toString();
			Intent intent = null;
	        try {
				intent = new Intent(action, uri);				
	            startActivity(intent);
	            return true;
		    } catch (Exception e) {
		    	if(errorMessage != 0)
		    		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
	            return false;
			}
		}
		
		/**
		 * Builds the intent through IntentHelper for the given scheme, and shows a toast if
		 * starting it throws.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
			lastRequestedUrl = uri.toString();
			Intent intent = null;
	        try {
	        	intent = IntentHelper.createIntent(uri, scheme);
	            Html106361.this.startActivity(intent);
	            return true;
	        } catch (Exception e1) {
	        	Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	        	return false;
	        }
		}
		
		/**
		 * Returning true keeps the WebView from loading the URI, while false lets it load. Checks
		 * run in this order: app URIs, tel, sms (only without the external handler), mailto, geo,
		 * market, vnd.youtube, then the external handler or the asset and about:blank cases.
		 */
		private boolean handleUrl (WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			// App URIs always count as handled, even when opening them fails and only a toast is
			// shown.
			if(UriChecker.isAppUri(uri)) {
				if(!IntentHelper.openAppUri(Html106361.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(uri)), Toast.LENGTH_SHORT).show();
				}
				lastRequestedUrl = uri.toString();
				return true;
			}
			if("tel".equals(scheme)) {
				openIntent(Intent.ACTION_DIAL
						, UriIntentFactory.build(UriChecker.getPhoneNumber(uri), 5432)
						, R.string.dialer_not_available);
				return true;
			}
			if(!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalUri(UriIntentFactory.build(uri, 5432), scheme);
				return true;
			}
			if("mailto".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW
						, UriIntentFactory.build(uri, 5418)
						, R.string.no_email_clients_configured);
				return true;
			}
			if("geo".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW
						, UriIntentFactory.build(uri, 5418)
						, R.string.no_app_found_to_open_map_location);
				return true;
			}
			if("market".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW
						, UriIntentFactory.build(uri, 5432)
						, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if("vnd.youtube".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW
						, UriIntentFactory.build(uri, 5383)
						, R.string.no_app_found_to_open_url);
				return true;
			}
			// Web URIs return false and load in place. Other URIs are converted and opened outside
			// the app, with a toast if no activity handles them. Any other exception skips to the
			// message below.
			if(useExternalHandler) {
				Uri externalUri = null;
				String externalUrl = null;
				try {
					if(UriChecker.isWebUri(uri)) {
						lastRequestedUrl = url;
						return false;
					}
					externalUri = UriIntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), externalUrl);
					} catch(ActivityNotFoundException aex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastRequestedUrl = externalUrl;
					return true;
			    } catch (Exception e1) {
				}
				// The failure message uses a formatted display URL for web URIs, the converted URI
				// when conversion succeeded, and otherwise the raw URI.
				String message = null;
				if(UriChecker.isWebUri(uri)) {
					message = getString(R.string.failed_to_open_url, UriChecker.formatDisplayUrl(UriChecker.describe(uri)));
				}
				else if(externalUri != null) {
					message = getString(R.string.failed_to_open_url, UriChecker.describe(externalUri));
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					lastRequestedUrl = externalUrl;
					return true;
				}
				else
					message = getString(R.string.failed_to_open_url, UriChecker.describe(uri));
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				lastRequestedUrl = url;
				return true;
			}
			// Reached only when useExternalHandler is false.
			if("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if("about:blank".equalsIgnoreCase(url)) {
				// Replays the last request: a special scheme goes back through handleUrl, and
				// anything else is loaded into the view.
				Uri lastUri = Uri.parse(lastRequestedUrl);
				boolean isSpecialUrl = false;
				if(lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if("andromo".equals(lastScheme) 
							|| "tel".equals(lastScheme) 
							|| "mailto".equals(lastScheme) 
							|| "geo".equals(lastScheme) 
							|| "market".equals(lastScheme) 
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) 
							|| "smsto".equals(lastScheme)) {
						isSpecialUrl = true;
					}
				}
				if(isSpecialUrl) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastRequestedUrl);
				}
				return true;
			} else {
				lastRequestedUrl = url;
				return false;
			}
		}
		

        private void showRetryDialog(final WebView view, final String retryUrl) {
			// Acts only when the failing URL is the current page. An error for some other resource
			// of the page leaves the page as it is.
			if(currentUrl != null && currentUrl.equals(retryUrl)) {
				// Replaces the WebView's error page with a blank one. onPageStarted skips
				// about:blank, so currentUrl still holds the failed page for Retry.
				view.loadUrl("about:blank");
				// The page is blanked either way, but the dialog appears only while the activity
				// is resumed and not finishing.
				if(resumed && !isFinishing()) {
					// Alert the user on what failed
		        	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html106361.this);
		        	builder.setTitle("No Internet connection");
		        	builder.setMessage("Please check your connection and try again.");
		        	builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		        		@SuppressWarnings("synthetic-access")
		        		@Override
		        		public void onClick(DialogInterface dialog, int id) {
                            // currentUrl still holds the failed page, because onPageStarted
                            // skipped about:blank.
                            if(currentUrl != null)
                        	    view.loadUrl(currentUrl);
		        		}
		        	});
		        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		@SuppressWarnings("synthetic-access")
						@Override
		        		public void onClick(DialogInterface dialog, int id) {
		        			dialog.dismiss();
		        		}
		        	});
		        	Dialog alert = builder.create();
		        	alert.show();
        		}
			}
        }

		// Called when the browser executes a request
		@Override
		public void onLoadResource(WebView view, String url) { }
		
		// Called when a page load has been completed
		@Override
		public void onPageFinished(WebView view, final String url) { 
			// Ends the loading state, collapses the refresh item and flushes cookies to storage.
			loading = false;
			if(refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
			
			// After the error page is blanked, clearing history makes canGoBack false, so Back
			// leaves the activity instead of stepping into the earlier pages.
			if(url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		
		// Called when a page load process has been started
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is kept out of currentUrl so refresh and Retry target the real page.
			if(!url.equals("about:blank")) {
				currentUrl = url;
			}
			// Marks loading and expands the refresh item, matching the collapse in onPageFinished.
			loading = true;
			updateRefreshItem();
		}

		// Called when an error occured before the browser displays the web page
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Used on platforms older than N; both overloads pass the failing URL to the same
			// dialog logic.
			showRetryDialog(view, failingUrl);
	    }

		// Called when an error occured before the browser displays the web page
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showRetryDialog(view, request.getUrl().toString());
	    }
		
		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		// The render process has crashed!
		{
			// The dead WebView is destroyed and set to null so the null checks elsewhere skip it.
			// Returning true tells the system the loss was handled, so the app process keeps
			// running.
			if(webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		// Give the host application a chance to take control when a URL is about to be loaded in the current WebView
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
			// From N onward requests arrive here, carrying their parsed Uri.
			return handleUrl(view, request.getUrl());
		}
		
		// Give the host application a chance to take control when a URL is about to be loaded in the current WebView
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			// A null or empty URL is blocked and recorded without being parsed.
			if(url == null || url.equals(""))
			{
				lastRequestedUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
	}
}

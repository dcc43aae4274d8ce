/*
 * Shows HTML content in a WebView. The page comes from one of three places, in this order: an
 * asset page named by an intent extra, the saved WebView state, or a URL from a string resource.
 * PageViewClient.handleUrl routes every navigation: web links stay in the view, and other schemes
 * go to outside apps through intents. It also records lastUrl, so an about:blank load can replay
 * the last target. onPageStarted and onPageFinished keep currentUrl and the loading flag, which
 * drive the refresh action view and the retry dialog shown when the main page fails. ChromeClient
 * answers geolocation prompts by asking for runtime permissions with request code 1, and
 * onRequestPermissionsResult completes the stored callback.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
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

import java.lang.reflect.InvocationTargetException;

public class Html106360 extends AndromoActivity {
    /**
     * Requested together under request code 1; onRequestPermissionsResult grants the pending
     * prompt only if every entry in this array is granted.
     */
    private static String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * Static, so one coordinator is shared by every instance of this activity;
     * shouldShowInterstitial asks it with the key "none".
     */
    private static AndromoActivity.AdCoordinator adCoordinator = new AndromoActivity.AdCoordinator();
    WebView webView;
    MenuItem refreshItem;
    int lastState = -1;
    private boolean resumed;
    /**
     * Set in onPageStarted for every URL except about:blank, so after a failure swaps in the blank
     * page it still holds the failed page's URL.
     */
    private String currentUrl; // Record the main page URL so that it is used when the retry button is pressed
    private int pendingAction = -1;
    /**
     * While true, handleUrl sends non-web URIs to outside apps through
     * UriIntentFactory.toExternalUri. The sms/smsto branch, the asset-folder check and the
     * about:blank replay are reached only when it is false.
     */
    private boolean intentLinks = true;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so a
     * menu built during a load still shows the refresh item expanded.
     */
    private boolean loading = false;

    /**
     * When false, ChromeClient denies every geolocation prompt at once and onCreate leaves WebView
     * geolocation off.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the five zoom and viewport settings in onCreate, so one flag turns pinch zoom,
     * overview mode and wide viewport on or off together.
     */
    private boolean zoomEnabled = true;

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        return adCoordinator.shouldShowAd(this, "none");
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html106360_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the banner into contentAdLayout after the base class has refreshed its own ads.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig.DEFAULT);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again. The null check covers onPageStarted firing before the options menu exists.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.Html106360_activity_title);
        // Create the webview
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Storage for the web database feature sits in the app's private databases folder under
        // its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // Allow http requests from https pages
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON); // Enables plugins (e.g. flash)
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom stays on for gestures, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are handed to the system as a view intent with the server's MIME type. If no
        // app claims that type, IntentHelper.openUrl gets just the URL as a fallback.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        // Get the name of the HTML file to open
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.NAVIGATION_PAGE");
        }
        // A null or empty extra both count as no page, so the saved-state or default branch is
        // used.
        if ((page != null) && (!page.equals(""))) {
            String url = "file:///android_asset/Html106360" + page;
            webView.loadUrl(url);
        } else {
            // Saved state is restored only when no page extra was passed; an explicit page always
            // wins over the restored history.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html106360_webview_content));
            }
        }

        AdBanner.load(this, findViewById(R.id.contentAdLayout), com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig.DEFAULT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so updateRefreshItem and onPageFinished can expand or collapse the item's action
        // view as loads start and end.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after destroy so the key, menu and lifecycle paths, which all check for null,
        // skip the dead view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back first walks the WebView history; only when there is nothing to go back to does
            // the key reach the activity.
            if (webView != null && webView.canGoBack() == true) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Loads currentUrl rather than calling reload, because after a failure the view
                // shows about:blank and reload would only reload that blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failed call is swallowed, so the call does nothing where the platform lacks it.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
                // No such method.
            } catch (IllegalAccessException e) {
                // Illegal Access.
            } catch (InvocationTargetException e) {
                // Invocation Target Exception.
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Cleared so showRetryDialog skips building a dialog while the activity is not in the
        // foreground.
        resumed = false;
    }

    // Geolocation listener and methods
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * Hold the pending prompt between requestPermissions and its result; both must be non-null for
     * onRequestPermissionsResult to handle request code 1.
     */
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or a result with no pending prompt, goes to the base class
        // untouched.
        if ((requestCode != 1) || (geoCallback == null) || (geoOrigin == null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean permissionGranted = false;
        // An empty result array, which happens when the request is interrupted, counts as denied.
        // Otherwise every entry must be granted, e.g. fine granted plus coarse denied gives false.
        if (grantResults.length > 0) {
            permissionGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
        }
        // The final false tells WebView not to remember this decision for the origin, so the next
        // prompt asks again.
        geoCallback.invoke(geoOrigin, permissionGranted, false);
        // Cleared so a later result with no open prompt falls through to the base class.
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Written into the same bundle that onCreate later passes to restoreState when no page
            // extra is present.
            webView.saveState(outState);
        }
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
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a quota is exceeded, the new quota is twice the estimated size, e.g. 5 MB
            // estimated becomes 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // If both location permissions are already granted, the origin is allowed at once
            // without any dialog.
            if ((ContextCompat.checkSelfPermission(Html106360.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Html106360.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                callback.invoke(origin, true, false);
                return;
            } else {
                // Saved before asking, because the answer arrives later in
                // onRequestPermissionsResult or in the dialog listeners below.
                geoCallback = callback;
                geoOrigin = origin;

                // When the system asks for a rationale, a dialog explains the request first. OK
                // starts the permission request; Cancel or dismissing the dialog denies the
                // origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html106360.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html106360.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String locationPermissionRequest = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html106360.this, LOCATION_PERMISSIONS, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Html106360.this).setMessage(locationPermissionRequest).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                } else {
                    // No rationale is needed, so the system permission dialog is shown directly
                    // and its result is handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Html106360.this, LOCATION_PERMISSIONS, 1);
                }
            }
        }
    }

    /**
     * Decides for each navigation whether WebView loads it or an outside app handles it, and
     * reports load progress and failures back to the activity.
     */
    final class PageViewClient extends WebViewClient {
        /**
         * Last URL handled or launched. handleUrl replays it when an about:blank navigation
         * arrives while intentLinks is false.
         */
        String lastUrl = "";

        /**
         * Returns true when the URL is consumed, so WebView will not load it, and false to let
         * WebView load it. The checks run in this order: app URIs, tel, sms, mailto, geo, market,
         * vnd.youtube, then the intentLinks branch or the fallbacks.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App URIs are always consumed; if IntentHelper cannot open one, a short toast
            // describes it instead.
            if (UriChecker.isAppUri(uri)) {
                if (!IntentHelper.openAppUri(Html106360.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                Uri telUri = UriChecker.getPhoneNumber(uri);
                // Phone links use the dial action, so the dialer opens with the number filled in
                // rather than placing a call.
                launchIntentWithAction(Intent.ACTION_DIAL, UriIntentFactory.build(telUri, 5432), R.string.dialer_not_available);
                return true;
            }
            if (!intentLinks && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                Uri sms = UriIntentFactory.build(uri, 5432);
                launchIntent(sms, scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.build(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.build(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.build(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.build(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Web URIs are left to WebView. Anything else is converted to an external URI and
            // opened by another app, with a toast if none can take it.
            if (intentLinks) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriChecker.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    externalUri = UriIntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Report the failure below
                }
                // Reached only if an exception escaped the try above. The toast describes the most
                // specific URI built so far: the original web URI, else the converted external
                // one, else the raw input.
                if (UriChecker.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.formatDisplayUrl(UriChecker.describe(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(externalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Redirect to the last URL
                Uri lastUri = Uri.parse(lastUrl);
                boolean externalApp = false;
                if (lastUri != null) {
                    externalApp = ("andromo".equals(lastUri.getScheme())) || ("tel".equals(lastUri.getScheme())) || ("mailto".equals(lastUri.getScheme())) || ("geo".equals(lastUri.getScheme())) || ("market".equals(lastUri.getScheme()) || ("vnd.youtube".equals(lastUri.getScheme()))) || ("sms".equals(lastUri.getScheme())) || ("smsto".equals(lastUri.getScheme()));
                }
                if (externalApp) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                lastUrl = url;
                return false;
            }
        }

        private boolean launchIntentWithAction(String action, Uri uriData, int msgId) {
            // Recorded before launching, so the about:blank replay can find this URI even if the
            // launch fails.
            lastUrl = uriData.toString();
            try {
                Intent intent = new Intent(action, uriData);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (msgId != 0) {
                    Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean launchIntent(Uri uriData, String scheme) {
            lastUrl = uriData.toString();
            try {
                Intent intent = IntentHelper.createIntent(uriData, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // Any failure to build or start the intent gets the same generic toast.
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private void showRetryDialog(final WebView view, String failingUrl) {
            // Only react to errors of the main page
            if (currentUrl == null) {
                return;
            }
            if (!(currentUrl.equals(failingUrl))) {
                return;
            }

            // Replaces the browser error page. Because onPageStarted ignores about:blank,
            // currentUrl keeps the failed URL for Retry and refresh, and onPageFinished clears the
            // history so Back does not return to it.
            view.loadUrl("about:blank");

            // The dialog is built only while the activity is resumed and not finishing, so nothing
            // is shown over a backgrounded or closing screen.
            if (resumed && !isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Html106360.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history on the blank page means Back cannot step into the error
                // placeholder or the pages before the failure.
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!(url.equals("about:blank"))) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        /**
         * Older callback signature, which reports the failing URL as a string.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer signature; the request URL is compared with currentUrl so that only main-page
            // failures react.
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
             // Destroys and nulls the activity's WebView, then returns true to say the crash was
             // handled. After this the key, menu and lifecycle methods see null and do nothing.
             if (webView != null) {
                 webView.destroy();
                 webView = null;
             }
             return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer signature; gets the URI from the request directly.
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading and becomes lastUrl.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }
}

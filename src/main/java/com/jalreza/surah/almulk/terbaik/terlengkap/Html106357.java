/*
 * Displays bundled HTML content in a WebView and decides, for each link the page follows, whether
 * another app opens it or the WebView loads it in place. onCreate configures the WebView and
 * attaches PageClient for navigation and load events and ChromeClient for storage quota and
 * location prompts. It then loads a start page taken from the launching intent, from saved state,
 * or from a string resource. PageClient updates lastLoadedUrl and the activity's currentUrl,
 * loading and refreshItem, which the refresh menu action and the connection-error dialog read
 * back. A location prompt stores its WebView callback in geoCallback and geoOrigin until the
 * dialog or onRequestPermissionsResult (request code 1) answers it.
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

import com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html106357 extends AndromoActivity {
    WebView webView;
    /**
     * Static, so every instance of this activity shares one coordinator and its ad-pacing
     * decisions.
     */
    private static AndromoActivity.AdCoordinator adCoordinator = new  AndromoActivity.AdCoordinator();
    @Override
    public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }
    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html106357_activity_title);
    }
    @Override
    protected final boolean shouldShowInterstitial() { return adCoordinator.shouldShowAd(this,"none"); }
    @Override
    protected final void setupContentView() { setContentView(R.layout.webview_main); }
    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the banner into the same contentAdLayout container and with the same default
        // config that onCreate uses.
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
    }
    /**
     * Looks up a public no-argument WebView method by name through reflection and invokes it on
     * the current webView. It does nothing while webView is null, which happens after
     * onRenderProcessGone or onDestroy. Lookup and invocation exceptions are caught and dropped,
     * so the onPause and onResume callers continue either way.
     */
    private void callWebViewMethod(final String methodName) {
        if(webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch(NoSuchMethodException ex) {
            }
            catch(IllegalAccessException ex1) {
            }
            catch(InvocationTargetException ex2) {
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Stepping back through page history is done in onKeyDown; this override only defers to
        // the base class.
        super.onBackPressed();
    }
    final class PageClient extends WebViewClient {
        /**
         * Holds the URI most recently handed to another app or allowed to load. The about:blank
         * branch of handleUri replays it.
         */
        String lastLoadedUrl = "";
        /**
         * Records the URI before trying to launch it, so a launch that fails can still be replayed
         * later. Any exception shows msg as a short toast unless msg is 0. Returns whether an
         * activity was started.
         */
        private boolean startActivityForUri(final String action, final Uri uri, final int msg) {
            this.lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch(Exception ex) {
                if(msg != 0) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        /**
         * Works like startActivityForUri, but IntentHelper builds the intent from the URI and its
         * scheme. Any failure always shows the generic no-app toast.
         */
        private boolean launchUri(final Uri uri, final String scheme) {
            this.lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch(Exception ex) {
            }
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
        }
        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Checks run in a fixed order: app URIs, tel, sms/smsto, mailto, geo, market, vnd.youtube,
         * and then the handleOtherSchemes block. The asset and about:blank checks below that block
         * are reached only when handleOtherSchemes is false. In this class it is initialised to
         * true and never reassigned.
         */
        private boolean handleUri(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String strUrl = uri.toString();
            // App URIs always return true, even when opening fails, and lastLoadedUrl still
            // records them so about:blank can retry them.
            if(UriChecker.isAppUri(uri)) {
                if(!IntentHelper.openAppUri(Html106357.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            }
            if("tel".equals(scheme)) {
                // Uses ACTION_DIAL, which opens the dialer with the number filled in instead of
                // placing the call.
                Uri telUri = UriIntentFactory.build(UriChecker.getPhoneNumber(uri), 5432);
                startActivityForUri(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;
            }
            // This branch runs only when handleOtherSchemes is false. Otherwise sms and smsto URIs
            // fall through to the handleOtherSchemes block.
            if(!handleOtherSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = UriIntentFactory.build(uri, 5432);
                launchUri(smsUri, scheme);
                return true;
            }
            if("mailto".equals(scheme)) {
                final Uri email = UriIntentFactory.build(uri, 5418);
                startActivityForUri(Intent.ACTION_VIEW, email, R.string.no_email_clients_configured);
                return true;
            }
            if("geo".equals(scheme)) {
                final Uri geo = UriIntentFactory.build(uri, 5418);
                startActivityForUri(Intent.ACTION_VIEW, geo, R.string.no_app_found_to_open_map_location);
                return true;
            }
            if("market".equals(scheme)) {
                final Uri market = UriIntentFactory.build(uri, 5432);
                startActivityForUri(Intent.ACTION_VIEW, market, R.string.no_app_found_to_open_market_link);
                return true;
            }
            if("vnd.youtube".equals(scheme)) {
                final Uri youtube = UriIntentFactory.build(uri, 5383);
                startActivityForUri(Intent.ACTION_VIEW, youtube, R.string.no_app_found_to_open_url);
                return true;
            }
            // URIs that UriChecker accepts as web URIs return false and load inside the WebView.
            // Any other URI is converted with toExternalUri and passed to openUrl. A missing
            // handler only produces a toast, and true is still returned so the WebView does not
            // try the URI.
            if(handleOtherSchemes) {
                Uri browserUri = null;
                String newUrl = null;
                try {
                    if(UriChecker.isWebUri(uri)) {
                        lastLoadedUrl = strUrl;
                        return false;
                    }
                    else {
                        // Open uri in external browser
                        browserUri = UriIntentFactory.toExternalUri(uri);
                        newUrl = browserUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), newUrl);
                        }
                        catch(ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastLoadedUrl = newUrl;
                        return true;
                    }
                }
                catch(Exception ex) {
                    // Handles exceptions other than a missing handler. The toast describes the
                    // formatted original URI if it is a web URI, or the converted browser URI if
                    // conversion succeeded, or else the raw URI. Only the converted-URI case
                    // records newUrl; the other cases record strUrl below.
                    if(UriChecker.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.formatDisplayUrl(UriChecker.describe(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if(browserUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(browserUri)), Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = newUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecker.describe(uri)), Toast.LENGTH_SHORT).show();
                    }
                }
                lastLoadedUrl = strUrl;
                return true;
            }
            // This asset directory URL is loaded in place unchanged.
            if("file:///android_asset/webkit/".equals(strUrl)) {
                return false;
            }
            // Navigation to about:blank is treated as a replay of lastLoadedUrl. If that URI used
            // an external-app scheme, it is routed through handleUri again and that call's result
            // is ignored; otherwise the WebView loads it. Example: after a mailto link, a jump to
            // about:blank reopens the email intent rather than showing a blank page.
            if("about:blank".equalsIgnoreCase(strUrl)) {
                Uri lastUri = Uri.parse(lastLoadedUrl);
                if(lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    boolean externalApp = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    if(externalApp) {
                        // Last URI was for an external app. Try again to launch it
                        handleUri(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastLoadedUrl);
                    }
                }
                else {
                    view.loadUrl(lastLoadedUrl);
                }
                return true;
            }
            // An ordinary URL is recorded and left for the WebView to load.
            lastLoadedUrl = strUrl;
            return false;
        }
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if(url != null && !url.equals("")) {
                final Uri uri = Uri.parse(url);
                return handleUri(view, uri);
            }
            else {
                lastLoadedUrl = url;
                return true;
            }
        }
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(view, uri);
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Performs no interception; every request is served by the default behaviour.
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public final void onLoadResource(WebView view, String url) {
        }
        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading flag and collapses the refresh action view, then flushes cookies
            // to storage. CookieSyncManager.getInstance requires the createInstance call in
            // onCreate.
            loading = false;
            if(refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();

            // Clear the history once about:blank is shown
            if(url.equals("about:blank")) {
                // about:blank is loaded over a failed page by showNoConnectionDialog. Clearing
                // history here keeps the back key from returning to the blank page or to the
                // failed page.
                view.clearHistory();
            }
        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is kept out of currentUrl, so Refresh and Retry request the real page
            // again instead of the blank one.
            if(!url.equals("about:blank")) {
                // Don't set current URL to about:blank
                currentUrl = url;
            }
            loading = true;
            updateRefreshIcon();
        }
        @Override
        public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // Drop the web view whose render process is gone
            if(webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }
        private void showNoConnectionDialog(final WebView view, final String url) {
            // Acts only when the failing URL is the current page, so failed subresources do not
            // blank the view. The dialog is shown only while the activity is resumed and not
            // finishing.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html106357.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still names the failed page, because onPageStarted
                                // ignored the about:blank load, so Retry reloads that page.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Every error code from the String overload is routed to the same connection dialog.
            showNoConnectionDialog(view, failingUrl);
        }
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view,
                                          WebResourceRequest request,
                                          WebResourceError errorResponse) {
            errorResponse.getErrorCode();
            // The request URL is compared with currentUrl, as in the String overload.
            Uri uri = request.getUrl();
            showNoConnectionDialog(view, uri.toString());
        }
    }
    /**
     * Expands the refresh action view to show that loading is in progress. It is called from
     * onPageStarted, and from onCreateOptionsMenu when a load began before the menu existed.
     */
    protected final void updateRefreshIcon() {
        // The options menu might not be loaded yet. Only expand the refresh item if it is not null
        if(refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }
    // Handles database quota and geolocation prompts
    final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates; for example, an estimate of 5 MB gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // While geolocationEnabled is false, every origin is denied without a prompt. In each
            // invoke call the third argument, false, means the decision is not retained. Access is
            // granted at once only when both fine and coarse location are already held.
            if(geolocationEnabled) {
                if(android.support.v4.content.ContextCompat.checkSelfPermission(Html106357.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                  android.support.v4.content.ContextCompat.checkSelfPermission(Html106357.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is already granted
                    callback.invoke(origin, true, false);
                }
                else {
                    // We have to ask for permission
                    geoCallback = callback;
                    // Stored in fields so the dialog listeners or onRequestPermissionsResult can
                    // answer later. A second prompt that arrives before an answer replaces the
                    // first.
                    geoOrigin = origin;
                    // A rationale dialog appears first when the system asks for one. OK requests
                    // both permissions with code 1, while Cancel or dismissing the dialog denies
                    // the origin.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Html106357.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                      ActivityCompat.shouldShowRequestPermissionRationale(Html106357.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show the rationale, then request permission
                        final String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html106357.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html106357.this);
                        builder.setMessage(message).
                                setPositiveButton(android.R.string.ok, listener).
                                setNegativeButton(android.R.string.cancel, listener).
                                setOnCancelListener(cancelListener).
                                create().show();
                    }
                    else {
                        // Just request permission
                        ActivityCompat.requestPermissions(Html106357.this, locationPermissions, 1);
                    }
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }
    /**
     * Both location permissions are always requested together.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Stays null until onCreateOptionsMenu runs, so each use is null-checked.
     */
    MenuItem refreshItem;
    /**
     * True between onResume and onPause; the no-connection dialog is shown only while it is set.
     */
    private boolean resumed;
    int lastIndex = -1;
    private int savedCode = -1;
    /**
     * Last URL whose load started, excluding about:blank. Refresh and Retry reload it.
     */
    private String currentUrl;
    /**
     * Selects which branches of handleUri are reachable; see that method.
     */
    private boolean handleOtherSchemes = true;
    private boolean loading = false;
    /**
     * Also controls whether onCreate enables geolocation in the WebView settings.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport.
     */
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.Html106357_activity_title);
        // Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Places WebView databases under this package's databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content compatibility mode and third-party cookies are set only on Lollipop or
        // later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Hands the download URL and its MIME type to any app that can view them. If no app
        // matches, IntentHelper.openUrl is called with the URL alone.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException ex) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });
        String start = "";
        String webViewUrl = getString(R.string.Html106357_webview_content);
        final Intent intent = getIntent();
        if (intent != null) {
            start = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.NAVIGATION_PAGE");
        }
        if(start != null && !start.equals("")) {
            webViewUrl = "file:///android_asset/Html106357" + start;
            webView.loadUrl(webViewUrl);
        }
        else if(savedInstanceState != null) {
            // Saved state is restored only when no navigation extra was given, which brings back
            // the WebView's saved history.
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(webViewUrl);
        }
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.DEFAULT);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captures the refresh item; if a load started before the menu existed, it is expanded
        // now.
        refreshItem = menu.findItem(R.id.refresh);
        if(loading) {
            // The page is already loading
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and the field is nulled so later
        // reflective calls do nothing.
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
    }
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key steps back through WebView history first. Base handling runs only when
        // there is no history or no WebView.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch(item.getItemId()) {
            // Reloads currentUrl rather than calling reload(), so after an error the original page
            // is requested, not the about:blank shown over it. reload() is used only if no page
            // has started. The event is consumed even when webView is null.
            case R.id.refresh:
                if(webView != null) {
                    if(currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing and clears resumed, so no
        // dialog appears while the activity is in the background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending callback is handled here; other results go to the
        // base class. Access is allowed only if results exist and every entry is granted; for
        // example, [GRANTED, DENIED] gives false, and an empty array, as from an interrupted
        // request, also denies. The fields are then cleared so the callback is not answered twice.
        if(requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean allGranted = true;
            if(grantResults.length > 0) {
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            else {
                allGranted = false;
            }
            geoCallback.invoke(geoOrigin, allGranted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and sets resumed.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(webView != null) {
            // Saved WebView state is what onCreate restores when no navigation extra is present.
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
}

/*
 * Hosts a WebView that shows either a bundled asset page named by an intent extra, a restored
 * session, or the URL in a string resource, and sends each link through handleUrl to either load
 * it in place or hand it to another app. ChromeClient answers storage quota and geolocation
 * prompts; a geolocation prompt that needs a runtime permission is parked in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult or the rationale dialog answers it.
 * LinkWebViewClient keeps currentUrl and lastUrl up to date, blanks the page and offers a retry
 * dialog when the current page fails, and drives the refresh menu item through the loading flag.
 * The lifecycle methods forward pause and resume to the WebView by name, start and stop cookie
 * sync, and save the WebView state.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import java.lang.reflect.Method;

public class Html106359 extends AndromoActivity {

    /**
     * Inner class, so it reads geolocationEnabled and writes the pending geolocation fields of the
     * enclosing activity.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize,
                                                  final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whatever the current quota is, so an estimate of 5
            // MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // While geolocationEnabled is false the origin is denied with retain set to false, so
            // the decision is not remembered and the page may ask again.
            if (!geolocationEnabled) {
                // Disabled
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse location must already be granted; if either one is missing, the
            // permission request path is taken.
            if ((ContextCompat.checkSelfPermission(Html106359.this, Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED ||
                ((ContextCompat.checkSelfPermission(Html106359.this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED)) {
                // Only one pending request is held; a later prompt that arrives before the result
                // replaces these values.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // The rationale dialog comes first when the system reports that an explanation
                // should be shown for either permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html106359.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Html106359.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is the code that onRequestPermissionsResult
                                    // checks to send the result to the pending callback.
                                    ActivityCompat.requestPermissions(Html106359.this, locationPermissions, 1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancel answers the page with a denial without asking the
                                    // system.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog with back or an outside touch also counts as a denial,
                    // so the page is not left waiting.
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    final String message = getString(R.string.location_permission_request);

                    new AlertDialog.Builder(Html106359.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    return;
                }

                // No rationale is needed here, so the system dialog is shown at once and its
                // answer arrives in onRequestPermissionsResult with code 1.
                ActivityCompat.requestPermissions(Html106359.this, locationPermissions, 1);
                return;
            }

            // Location permission already granted
            callback.invoke(origin, true, false);
        }

    }

    /**
     * Decides for each navigation whether the WebView loads it, and records lastUrl so that an
     * about:blank navigation can restore or replay it.
     */
    final class LinkWebViewClient extends WebViewClient {

        /**
         * Starts empty; it is updated by nearly every branch of handleUrl, even when the launch it
         * records fails.
         */
        String lastUrl = "";

        private LinkWebViewClient() {
        }

        /**
         * Acts only when the failing URL equals currentUrl, the main page, so errors on
         * sub-resources of another URL leave the page alone.
         */
        private void showNoInternetDialog(final WebView view, final String failingUrl) {
            if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
                // Clear WebView
                view.loadUrl("about:blank");

                // Show alert dialog
                if (resumed && !isFinishing()) {
                    // The dialog is built only while resumed and not finishing, so it is never
                    // attached to an activity that is in the background or closing.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Html106359.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            if (currentUrl != null) {
                                // Retry loads currentUrl, which still names the failed page
                                // because onPageStarted never records about:blank.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records lastUrl before trying, so a failed launch is remembered too; it returns false on
         * failure, but the sms branch of handleUrl returns true either way.
         */
        private boolean launchUriIntent(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentHelper.createIntent(uri, scheme);

                startActivity(intent);
                return true;
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL has been consumed here, and false to let the WebView load it.
         * The fixed schemes other than sms and smsto are tested before useSystemHandler, so they
         * never reach the generic handler.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            // The scheme can be null for a URI without one; every comparison puts the constant
            // first, so a null scheme simply falls through to the later branches.
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            // App URIs are tested before any scheme, and they are consumed even when opening them
            // fails.
            if (UriChecker.isAppUri(uri)) {
                // Open Andromo URL
                if (!IntentHelper.openAppUri(Html106359.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriChecker.describe(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // Open dialer
                launchIntentWithMessage(
                    Intent.ACTION_DIAL,
                    UriIntentFactory.build(UriChecker.getPhoneNumber(uri), 5432),
                    R.string.dialer_not_available);
                // tel links are consumed whatever useSystemHandler says, and the WebView never
                // tries to load them.
                return true;

            } else if (!useSystemHandler && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                // Open SMS
                launchUriIntent(UriIntentFactory.build(uri, 5432), scheme);
                // sms and smsto reach this branch only when useSystemHandler is false; while it is
                // true, its initial value, they go to the generic branch below.
                return true;

            } else if ("mailto".equals(scheme)) {
                // Open email client
                launchIntentWithMessage(
                    Intent.ACTION_VIEW,
                    UriIntentFactory.build(uri, 5418),
                    R.string.no_email_clients_configured);
                // Like the tel branch, true is returned even if no app could take the intent,
                // because the WebView cannot render this scheme.
                return true;

            } else if ("geo".equals(scheme)) {
                // Open map location
                launchIntentWithMessage(
                    Intent.ACTION_VIEW,
                    UriIntentFactory.build(uri, 5418),
                    R.string.no_app_found_to_open_map_location);
                // Consumed even when no map app exists; the user sees only the toast.
                return true;

            } else if ("market".equals(scheme)) {
                // Open market
                launchIntentWithMessage(
                    Intent.ACTION_VIEW,
                    UriIntentFactory.build(uri, 5432),
                    R.string.no_app_found_to_open_market_link);
                // Consumed even when no store app can take the link.
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                // Open YouTube video
                launchIntentWithMessage(
                    Intent.ACTION_VIEW,
                    UriIntentFactory.build(uri, 5383),
                    R.string.no_app_found_to_open_url);
                // Consumed even when the intent fails; the toast reuses the generic no-app
                // message.
                return true;

            } else if (useSystemHandler) {
                // Resolve URL if possible
                String externalUrl = null;
                // Declared outside the try so the catch can tell whether the conversion succeeded
                // before the failure.
                Uri externalUri = null;
                try {
                    // Let the WebView load URLs it handles itself
                    if (UriChecker.isWebUri(uri)) {
                        lastUrl = url;
                        // URIs accepted by UriChecker.isWebUri stay in the WebView, and lastUrl
                        // records them for the about:blank restore.
                        return false;
                    }

                    // Open link using default handler
                    externalUri = UriIntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        // ActivityNotFoundException is caught here, so a missing handler only
                        // shows a toast and still counts as handled; any other exception goes to
                        // the outer catch.
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (final ActivityNotFoundException ex) {
                        // No handler found
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;

                } catch (final Exception e) {
                    // Failed to launch
                    if (UriChecker.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriChecker.formatDisplayUrl(UriChecker.describe(uri))),
                                Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriChecker.describe(externalUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriChecker.describe(uri)),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Every failure path returns true, so a URI that could not be opened is not
                    // passed to the WebView either.
                    lastUrl = url;
                    return true;
                }

            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Let the WebView load this URL
                return false;

            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Restore previous URL
                final Uri lastUri = Uri.parse(lastUrl);
                // Reached only when useSystemHandler is false. If lastUrl has one of the eight
                // listed schemes, handleUrl runs again on it; for example, "tel:123" opens the
                // dialer again, while an https page is simply reloaded.
                boolean handle = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme) ||
                        "tel".equals(lastScheme) ||
                        "mailto".equals(lastScheme) ||
                        "geo".equals(lastScheme) ||
                        "market".equals(lastScheme) ||
                        "vnd.youtube".equals(lastScheme) ||
                        "sms".equals(lastScheme) ||
                        "smsto".equals(lastScheme)) {
                        handle = true;
                    }
                }
                if (handle) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                // about:blank itself is always consumed here, so the WebView loads lastUrl or
                // nothing at all.
                return true;
            } else {
                // Load this URL
                lastUrl = url;
                // Any other URL loads in the WebView and becomes lastUrl.
                return false;
            }
        }

        /**
         * Returns true only if startActivity did not throw; a failMessageId of 0 suppresses the
         * toast, and every exception, not only a missing activity, counts as a failure.
         */
        private boolean launchIntentWithMessage(final String action, final Uri uri, final int failMessageId) {
            // Open page using intent
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (final Exception e) {
                if (failMessageId != 0) {
                    Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(final WebView view, final String url) {
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // Clearing loading and collapsing the refresh action view undoes what
            // updateRefreshItem did in onPageStarted.
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Writes cookies to storage after every page; this relies on createInstance having
            // been called in onCreate.
            CookieSyncManager.getInstance().sync();
            // After the error handler blanks the page, the history is cleared, so the back key
            // cannot return to the failed page.
            if (url.equals("about:blank")) {
                // Clear history
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Save the current URL
            if (!url.equals("about:blank")) {
                // currentUrl keeps the last real page, so refresh and retry target it and not the
                // blank placeholder.
                currentUrl = url;
            }

            // Update refresh menu item
            loading = true;
            // If the menu does not exist yet, refreshItem is null and onCreateOptionsMenu applies
            // the loading state later.
            updateRefreshItem();
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
           // Legacy overload; both overloads pass the URL to the same handler, which ignores
           // errors for URLs other than currentUrl.
           showNoInternetDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            // The newer overload also reports sub-resource errors, which the currentUrl check
            // filters out.
            showNoInternetDialog(view, request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            // The renderer is gone: destroy the WebView and report the crash as handled
            if (webView != null) {
                // After this the webView field is null, and the key, menu, lifecycle and save
                // methods all check for null before using it.
                webView.destroy();
                webView = null;
            }
            // Returning true tells the system the app has handled the lost renderer, so the app
            // process is not killed.
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // The newer overload already has a parsed Uri, so no empty-string check is needed.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Null or empty URLs are consumed without loading anything; lastUrl takes the same
            // value.
            if ((url == null) || (url.equals(""))) {
                // Unsupported URL
                lastUrl = url;
                return true;
            }

            // Handle URL
            return handleUrl(view, Uri.parse(url));
        }
    }

    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;

    WebView webView;

    int lastIndex = -1;

    private int lastRequestIndex = -1;

    /**
     * Null until the first page other than about:blank starts loading.
     */
    private String currentUrl;

    /**
     * True only between onResume and onPause; the error dialog is shown only while it is true.
     */
    private boolean resumed;

    /**
     * Selects which branches of handleUrl apply: while it is true, sms links and unknown schemes
     * go through the generic handler and the about:blank restore is not reached.
     */
    private boolean useSystemHandler = true;

    /**
     * Lets onCreateOptionsMenu pick up a load that started before the menu existed.
     */
    private boolean loading = false;

    private boolean geolocationEnabled = false;

    /**
     * Drives the four zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;

    /**
     * Static, so one coordinator is shared by every instance of this activity.
     */
    private static AndromoActivity.AdCoordinator adCoordinator = new AndromoActivity.AdCoordinator();

    private GeolocationPermissions.Callback pendingGeoCallback = null;

    private String pendingGeoOrigin = null;

    /**
     * Requested together with code 1; the result is treated as granted only when every entry is
     * granted.
     */
    private static String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html106359_activity_title);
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
    public final void refreshAds() {
        super.refreshAds();
        // Reloads the content banner after the base class has refreshed its own ads.
        AdBanner.load(Html106359.this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * The back key reaches this only after onKeyDown finds no WebView history to go back to.
     */
    @Override
    public void onBackPressed() {
        // Let Andromo handle back pressed
        super.onBackPressed();
        return;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the activity with its title
        setupToolbar(R.string.Html106359_activity_title);

        // WebView settings
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.createInstance above must run before getInstance is used in
        // onPageFinished, onPause and onResume.
        webView = findViewById(R.id.webView1);
        // Both clients are set before any loadUrl, so the first navigation already goes through
        // them.
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // From Lollipop on, WebView blocks mixed content and third-party cookies by default; these
        // two calls allow them for this view.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only above API level 7.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom follows zoomEnabled, while setDisplayZoomControls(false) hides the on-screen
        // zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                // Tries an app that views the file's MIME type; if none exists, the URL is handed
                // to IntentHelper.openUrl.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException activityNotFoundException) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, which is why the check below tests
        // for null as well as empty.
        String page = "";
        final Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.jalreza.surah.almulk.terbaik.terlengkap.NAVIGATION_PAGE");
        }

        if ((page != null) && (!page.equals("")) && isAssetPagePath(page)) {
            final String htmlFile = "file:///android_asset/Html106359" + page;
            webView.loadUrl(htmlFile);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html106359_webview_content));
        }

        AdBanner.load(Html106359.this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // Looked up each time the menu is inflated; if a load is already running, its action view
        // is expanded at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key walks the WebView history first and reaches the base class only when there
        // is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl instead of reloading means that, after an error replaced
                    // the page with about:blank, refresh requests the failed page again; reload is
                    // used only before any page has started.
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

    @Override
    public void onPause() {
        super.onPause();
        // The method is looked up by name at run time, so if WebView lacks it nothing happens.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Cleared after the WebView is paused, so a load error that arrives while paused shows no
        // dialog.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 1 with a pending callback and origin is handled here; every other
        // result goes to the base class.
        if ((requestCode != 1) || (pendingGeoCallback == null) || (pendingGeoOrigin == null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result counts as denied
        boolean allGranted = grantResults.length > 0;
        // A single denial makes the result false; for example, fine granted and coarse denied
        // gives false.
        if (grantResults.length > 0) {
            for (final int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }

        // Retain is false, so the WebView does not remember the answer and the page can prompt
        // again later.
        pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);

        // Cleared so that a later result with code 1 and no pending prompt goes to the base class.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the WebView
        if (webView != null) {
            // The saved back/forward state is restored in onCreate only when no navigation page
            // extra is given.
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

    // Checks that a navigation page stays below this activity's asset folder
    private static boolean isAssetPagePath(final String page) {
        // getPath returns the decoded path, so an encoded dot segment is checked as "..", and
        // backslashes are turned into slashes before splitting; for example, "/a/../b.html" gives
        // a ".." segment and is rejected.
        final String path = Uri.parse("file:///android_asset/Html106359" + page).getPath();
        // A path that cannot be parsed is rejected.
        if (path == null) {
            return false;
        }
        for (final String segment : path.replace('\\', '/').split("/")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void callWebViewMethod(final String name) {
        // The field can be null after onDestroy or after the renderer is lost, so nothing is
        // called then.
        if (webView != null) {
            try {
                // Missing methods and exceptions thrown inside the call are ignored.
                final Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (final NoSuchMethodException e) {
            } catch (final IllegalAccessException e) {
            } catch (final InvocationTargetException e) {
            }
        }
    }
}

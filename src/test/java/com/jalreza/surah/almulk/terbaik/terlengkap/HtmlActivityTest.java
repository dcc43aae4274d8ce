/*
 * Parameterized Robolectric tests run once for each HTML section activity. They check that each
 * section loads the index page from the asset folder named after its class, how its WebViewClient
 * treats tel and web links, that the Retry dialog appears after a failed main-frame load, and that
 * the back key leaves after the renderer is gone. The client is driven directly with hand-built
 * WebResourceRequest and WebResourceError objects, with no real page loaded. request is
 * package-visible so HtmlNavigationPageTest can reuse it.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** The four HTML sections, each its own copy of the code: page, links and the Retry dialog. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * The name pattern labels each run with its section class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> sections() {
        return Arrays.asList(new Object[][] {
                { Html106357.class }, { Html106359.class }, { Html106360.class }, { Html106361.class } });
    }

    private final Class<? extends Activity> section;

    public HtmlActivityTest(Class<? extends Activity> section) {
        this.section = section;
    }

    /** A request of the url as the WebView hands it to its client. */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        // hasGesture follows mainFrame, so a main-frame request looks like a tapped link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return mainFrame; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A host-lookup failure, the error these tests feed to onReceivedError.
     */
    private static final WebResourceError HOST_LOOKUP = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void opensItsPageAndHandlesTelAndWebLinks() throws Exception {
        Activity activity = Robolectric.buildActivity(section).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        String folder = section.getSimpleName();
        // The asset folder is the class's simple name, for example Html106357/index.html.
        assertEquals("file:///android_asset/" + folder + "/index.html", shadowOf(web).getLastLoadedUrl());
        // open throws if the page is absent from the assets, which fails the test.
        activity.getAssets().open(folder + "/index.html").close();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // true means the client handled the link itself; spaces, brackets and dashes are dropped,
        // so "+1 (555) 010-0199" dials "+15550100199".
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:+1 (555) 010-0199", true)));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The data Uri is decoded so an encoded "+" still compares equal.
        assertEquals("tel:+15550100199", Uri.decode(dial.getData().toString()));

        // false leaves web links to the WebView, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://example.com/page.html", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // without a dialer the tap gives its toast
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:5550100", true)));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryDialogOnlyWhenTheMainPageFails() {
        Activity activity = Robolectric.buildActivity(section).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = "https://example.com/page.html";
        // The page being loaded is recorded here, and Retry reloads it later.
        client.onPageStarted(web, page, null);

        // A failed sub-resource such as an image shows no dialog.
        client.onReceivedError(web, request("https://example.com/logo.png", false), HOST_LOOKUP);
        assertNull(ShadowDialog.getLatestDialog());

        // A failed main-frame load blanks the WebView and then shows the dialog.
        client.onReceivedError(web, request(page, true), HOST_LOOKUP);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the Retry click posted run before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backLeavesThePageWhoseRendererIsGone() {
        Activity activity = Robolectric.buildActivity(section).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        // true reports that the client dealt with the lost renderer; the detail argument is null
        // here.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, null));
        // Back is sent as a full press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}

package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The NAVIGATION_PAGE extra: set by an app link, checked by Html106359 and Html106361. */
@RunWith(RobolectricTestRunner.class)
public class HtmlNavigationPageTest {

    private static String loadedUrl(Class<? extends Activity> section, Intent intent) {
        Activity activity = Robolectric.buildActivity(section, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void appLinkOpensTheNamedPageOfASection() {
        Activity from = Robolectric.buildActivity(Html106357.class).setup().get();
        WebView web = from.findViewById(R.id.webView1);
        // The link's host is the section class name and its path becomes the page inside that
        // section's folder.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                HtmlActivityTest.request("andromo://Html106361/sub/page.html", true)));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Html106361.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/Html106361/sub/page.html", loadedUrl(Html106361.class, intent));
    }

    @Test
    public void pageWithADotDotSegmentIsRefused() {
        for (Class<? extends Activity> section : Arrays.asList(Html106359.class, Html106361.class)) {
            String folder = "file:///android_asset/" + section.getSimpleName();
            // The second path is the first with ".." percent-encoded as %2E%2E, so a refusal that
            // only checks the plain form would fail it.
            for (String page : new String[] { "/../Html106357/index.html", "/%2E%2E/Html106357/index.html" }) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), section)
                        .putExtra(IntentHelper.EXTRA_NAVIGATION_PAGE, page);
                // The page is the assertion message, so a failure names the path that got through.
                assertEquals(page, folder + "/index.html", loadedUrl(section, intent));
            }
        }
    }
}

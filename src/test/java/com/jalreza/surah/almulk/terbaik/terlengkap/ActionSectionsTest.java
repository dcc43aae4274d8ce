/*
 * Robolectric tests for two main-screen sections that fire an intent when tapped instead of
 * opening a screen. tapRow builds the main activity, finds the section's row through
 * getActivityClasses, clicks it and takes the intent the shadow recorded. The store-link test uses
 * withSublink to swap in different sublink strings. It turns Robolectric's activity checking on
 * and off to cover three cases: a market app that takes the link, a browser-only fallback, and no
 * handler at all.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The e-mail and store-link sections, which run an intent instead of opening a screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionSectionsTest {

    /** Taps the main screen's row of the section and gives the intent it started. */
    private static Intent tapRow(String section) {
        // setup() takes the activity through create, start and resume, so the recycler already has
        // an adapter and a layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = main.findViewById(R.id.recycler);
        // The row position is the section's index in getActivityClasses, so the rows must follow
        // that array's order.
        int position = Arrays.asList(main.getActivityClasses()).indexOf(section);
        recycler.scrollToPosition(position);
        // Idling the main looper lets the scroll lay out and bind the row. Without it,
        // findViewHolderForAdapterPosition would return null for a row that was off screen.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap yields
        // only its own intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void emailRowStartsAnEmailWithTheThreeStrings() {
        Intent intent = tapRow("Email_1609802610_e53f455e28");
        Context context = RuntimeEnvironment.getApplication();
        String address = context.getString(R.string.Email_1609802610_e53f455e28_address);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        // The address must appear twice: as the mailto data and, at the next assertion, as the
        // single element of EXTRA_EMAIL.
        assertEquals(address, intent.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[] { address }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(context.getString(R.string.Email_1609802610_e53f455e28_subject),
                intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.Email_1609802610_e53f455e28_text),
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeRowStartsTheMarketLinkToThisApp() {
        Intent intent = tapRow("Googleplay_1578755169_3e88447bf9");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The default sublink gives a details link to the app's own package id.
        assertEquals("market://details?id=com.jalreza.surah.almulk.terbaik.terlengkap", intent.getDataString());
    }

    /** An application whose sublink string is the given one. */
    private static Context withSublink(final Application app, final String sublink) {
        // Only the sublink id is answered with the given string. Every other id reads the real
        // resources through super.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Googleplay_1578755169_3e88447bf9_sublink ? sublink : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning itself means that code which switches to the application context still
                // sees the overridden resources.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void storeLinkFallsBackToItsWebPageForEachSublinkForm() {
        // the web page only when no app takes the market link; a toast when none takes either
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a sublink and the web address expected for it. The scheme is not the same
        // in every form: the dev form expects https while the other two expect http, so each
        // form's expected value is checked on its own.
        String[][] forms = {
                { "details?id=org.example.app", "http://play.google.com/store/apps/details?id=org.example.app" },
                { "dev?id=1234567890", "https://play.google.com/store/apps/dev?id=1234567890" },
                { "collection/topselling_free", "http://play.google.com/store/collection/topselling_free" } };
        // With checking on, starting an intent that no activity resolves throws instead of being
        // recorded. With no browser registered yet, neither link can be opened, so the section
        // shows the toast and starts nothing.
        shadowOf(app).checkActivities(true);
        new Googleplay_1578755169_3e88447bf9().runIntent(app);
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The default category is needed because an implicit intent passed to startActivity must
        // match a filter that lists CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        for (String[] form : forms) {
            // With checking off, the market intent is recorded even though nothing handles it,
            // which shows the market link is tried first.
            shadowOf(app).checkActivities(false);
            new Googleplay_1578755169_3e88447bf9().runIntent(withSublink(app, form[0]));
            assertEquals("market://" + form[0], shadowOf(app).getNextStartedActivity().getDataString());

            // no market app: only a browser takes the link
            shadowOf(app).checkActivities(true);
            new Googleplay_1578755169_3e88447bf9().runIntent(withSublink(app, form[0]));
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(form[1], web.getDataString());
            // Only the web intent is recorded: the failed market attempt leaves nothing in the
            // queue.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}

/*
 * Gives every screen the same onCreate order: the subclass builds its content view, then
 * refreshAds runs against the views it created. Ad decisions go through one static check that
 * needs a context and a network other than "none". With AD_NETWORK fixed to "none", both the
 * per-screen check and AdCoordinator answer false. Subclasses call the toolbar, title and colour
 * helpers from their own setup.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Base of every screen: sets the content view, the toolbar and its title, and the ad hooks.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** The app's ad network. "none" keeps banners and interstitials off. */
    static final String AD_NETWORK = "none";

    /** Set when the ad layout can't be used, so the fallback UI is shown instead. */
    protected boolean fallbackRequired;

    /** Set when a re-entering shared-element transition should wait for the next draw. */
    protected boolean reenterPostponed;

    /**
     * Decides whether an interstitial may be shown for an ad network. No interstitial is shown
     * for the network "none".
     */
    public static class AdCoordinator {
        public boolean shouldShowAd(Context ctx, String network) {
            return shouldShowAds(ctx, network);
        }
    }

    /**
     * Both overloads and AdCoordinator end here; a null context or a null network gives false,
     * just as "none" does.
     */
    private static boolean shouldShowAds(Context context, String network) {
        return context != null && network != null && !"none".equals(network);
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowInterstitial();

    protected abstract void setupContentView();

    /** Loads the banner of this screen; subclasses add theirs to the contentAdLayout. */
    public void refreshAds() {
    }

    /**
     * Always passes AD_NETWORK, so with "none" it returns false for any context.
     */
    protected boolean shouldShowAds(Context context) {
        return shouldShowAds(context, AD_NETWORK);
    }

    /** With no ads the ad layout is kept out of the way. */
    protected void showFallbackUi() {
        // Layouts without a contentAdLayout are skipped, because findViewById returns null for
        // them.
        View adLayout = findViewById(R.id.contentAdLayout);
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /** Uses the layout's toolbar as the action bar and shows the title in it. */
    protected void setupToolbar(int titleResId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Without a toolbar, the theme's own action bar, if there is one, is kept and still
            // gets the title below.
            setSupportActionBar(toolbar);
        }
        setTitle(titleResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /** Colours of the screen; -1 keeps the current background. */
    protected void applyColors(int backgroundColor, int themeColor) {
        if (backgroundColor != -1) {
            getWindow().getDecorView().setBackgroundColor(backgroundColor);
        }
    }

    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before refreshAds, since banners are added to the
        // contentAdLayout it holds.
        setupContentView();
        refreshAds();
    }
}

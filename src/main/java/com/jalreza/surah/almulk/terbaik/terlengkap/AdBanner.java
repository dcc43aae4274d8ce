/*
 * Keeps the banner slot empty and collapsed: nothing is requested from an ad network.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalreza.surah.almulk.terbaik.terlengkap.ads.AdConfig;

/**
 * Banner ads. The app's ad network is "none": no ad is loaded and the ad layout is kept out of
 * the way.
 */
public final class AdBanner {

    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig config) {
        if (layout != null) {
            // Children are removed as well as hidden, so nothing from an earlier load stays
            // attached, and GONE also frees the space; a null layout is ignored.
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /** Drops any banner state; with no ad network there is none. */
    public static void reset() {
    }
}

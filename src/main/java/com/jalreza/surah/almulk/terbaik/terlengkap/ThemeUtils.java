/*
 * Helpers that read colours and style resource ids from a context's theme. Colours go through
 * readColor. It asks the context's styled attributes for a single attribute and falls back to a
 * default colour when the theme gives none. resolveStyle and getAttrResourceId work as a pair: a
 * style id found through an attribute can be laid over a context, and the colour getters then read
 * from that wrapped context.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours and styles from the current theme.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The resource id a theme attribute points at (a style, for example), or 0 when the theme
     * does not set it or sets it to a plain value.
     */
    static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an attribute that points at another attribute ends
        // at the final value. A plain colour or dimension has no resource behind it, so its
        // resourceId is 0 even though the attribute resolved.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * A context with the style laid over the context's theme, so the style's attributes can be
     * read from it.
     */
    static Context resolveStyle(Context context, int styleResId) {
        return new ContextThemeWrapper(context, styleResId);
    }

    /**
     * The primary text colour of the context's theme, black when the theme has none.
     */
    static int getPrimaryTextColor(Context themedContext) {
        return readColor(themedContext, android.R.attr.textColorPrimary, Color.BLACK);
    }

    /**
     * The secondary text colour of the context's theme, the dimmer one used for inactive items;
     * defaultColor when the theme has none.
     */
    static int getSecondaryTextColor(Context themedContext, int defaultColor) {
        return readColor(themedContext, android.R.attr.textColorSecondary, defaultColor);
    }

    /**
     * The colour a theme attribute holds, black when the theme does not set it.
     */
    static int getAttrColor(Context context, int attr) {
        return readColor(context, attr, Color.BLACK);
    }

    private static int readColor(Context context, int attr, int defaultColor) {
        // The one-element array means the colour is always at index 0 of the TypedArray.
        TypedArray array = context.obtainStyledAttributes(new int[] { attr });
        try {
            return array.getColor(0, defaultColor);
        }
        finally {
            // Recycling in finally returns the TypedArray to its pool even when getColor throws.
            array.recycle();
        }
    }
}

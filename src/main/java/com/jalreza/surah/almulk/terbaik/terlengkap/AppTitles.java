/*
 * Looks up section titles by position in a resource array and falls back to the app name, so
 * callers always get a non-null title.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Titles of the app's sections, in the order of {@code R.array.activity_000_titles}.
 */
final class AppTitles {

    private AppTitles() {
    }

    /**
     * The title of the section at index. An index outside the sections (such as -1) gives the app
     * name.
     */
    static String get(Context context, int index) {
        String title = null;
        // The TypedArray is recycled in finally, so it goes back to the pool even when reading
        // throws.
        TypedArray titles = context.getResources().obtainTypedArray(R.array.activity_000_titles);
        try {
            if (index >= 0 && index < titles.length()) {
                title = titles.getString(index);
            }
        }
        finally {
            titles.recycle();
        }
        // Both an index outside the array and a null entry fall back to app_name; for example,
        // index 3 of a 3-item array gives the app name.
        return title != null ? title : context.getString(R.string.app_name);
    }
}

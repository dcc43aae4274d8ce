/*
 * A GridLayoutManager whose span count is the given column count, raised to one when it is zero or
 * negative.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid with a fixed number of columns.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, Math.max(1, columnCount));
    }
}

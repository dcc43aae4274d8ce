/*
 * Sets the span count of a GridLayoutManager from the list's content width each time children are
 * laid out. columnsFor turns the dp limits into pixels with the display density and combines them.
 * onLayoutChildren passes it the width minus horizontal padding before the normal layout runs.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid whose column count follows the width of the list: as many columns of at least
 * minColumnWidth dp as fit, but no more than maxColumnCount, and more when a column would be
 * wider than maxColumnWidth dp. The rows size themselves, so the aspect ratios and the divider
 * flag are accepted but not used here.
 */
public class AdaptiveGridLayoutManager extends GridLayoutManager {

    private final float density;
    private final int minColumnWidth;
    private final int maxColumnCount;
    private final int maxColumnWidth;

    public AdaptiveGridLayoutManager(Context context, int minColumnWidth, int maxColumnCount, int maxColumnWidth,
            float minAspectRatio, float maxAspectRatio, boolean dividerEnabled) {
        super(context, 1);
        // Captured once, so the dp limits are converted with the density at construction time.
        this.density = context.getResources().getDisplayMetrics().density;
        this.minColumnWidth = minColumnWidth;
        this.maxColumnCount = maxColumnCount;
        this.maxColumnWidth = maxColumnWidth;
    }

    /** The number of columns for a list width in pixels. */
    int columnsFor(int width) {
        // Example at density 3 with a width of 1080 px: a minColumnWidth of 150 gives 1080 / 450 =
        // 2.4, truncated to 2 columns; a limit of 0 or less turns this rule off and starts from 1.
        int columns = minColumnWidth > 0 ? (int) (width / (minColumnWidth * density)) : 1;
        if (maxColumnWidth > 0) {
            // Rounding up keeps every column within maxColumnWidth: 160 dp with the same width
            // gives ceil(1080 / 480) = ceil(2.25) = 3, which replaces the 2 above.
            columns = Math.max(columns, (int) Math.ceil(width / (maxColumnWidth * density)));
        }
        if (maxColumnCount > 0) {
            columns = Math.min(columns, maxColumnCount);
        }
        // The cap comes after the width rules, so it wins over maxColumnWidth; the floor of 1
        // covers widths narrower than one minimum column.
        return Math.max(1, columns);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first measure the width is 0, so the span count keeps its last value, which
        // is 1 from the constructor.
        if (width > 0) {
            setSpanCount(columnsFor(width));
        }
        super.onLayoutChildren(recycler, state);
    }
}

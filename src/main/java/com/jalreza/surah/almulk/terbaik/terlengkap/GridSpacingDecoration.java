/*
 * Insets every item by half the spacing on all four sides, so two neighbours end up a whole
 * spacing apart while the outer border gets half.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the given dp around each item of a grid, so that neighbours are a full space apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacing) {
        // 8 dp at density 2 gives 16 px, halved to 8 px per side; 3 dp at 1.5 gives 2.25, which
        // rounds to 2 px.
        this.halfSpacing = Math.round(spacing * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}

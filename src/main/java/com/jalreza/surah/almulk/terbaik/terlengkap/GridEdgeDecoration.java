/*
 * Gives grid items offsets of about one dp, so every gap between items and around the grid is a
 * single edge wide. The span count is read from the RecyclerView's layout manager on each call.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-dp edge between the items of a grid: each item gets it on its right and bottom, and the
 * items of the first column and row on their left and top too.
 */
public class GridEdgeDecoration extends RecyclerView.ItemDecoration {

    private final int edge;

    public GridEdgeDecoration(Context context) {
        // At density 1.5 the edge rounds to 2 px and at 0.75 it rounds to 1 px; the max keeps it
        // at least one pixel.
        this.edge = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // With 2 spans, position 0 gets left and top, 1 gets top only, 2 gets left only and 3 gets
        // neither; all get right and bottom. Outside a GridLayoutManager every item gets a left
        // edge and only item 0 a top edge.
        outRect.set(position % spanCount == 0 ? edge : 0, position < spanCount ? edge : 0, edge, edge);
    }
}

/*
 * Builds a RecyclerView screen from settings that subclasses return through abstract getters.
 * onCreate finds the recycler view, chooses a layout manager by layout type (0 list, 1 column
 * grid, 2 adaptive grid), adds the matching decoration, then attaches the adapter from
 * createAdapter. On reenter it holds the enter transition until the list has drawn, when
 * reenterPostponed is set, and on back it stops any scroll first.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

/**
 * Activity class with common functionality for showing a recycler view.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    /**
     * Null until onCreate assigns it, which is why onBackPressed checks it.
     */
    protected RecyclerView recyclerView;

    private RecyclerView.Adapter<?> adapter;
    /**
     * Stays null when getLayoutType returns anything other than 0, 1 or 2; the view then gets no
     * layout manager and no decoration.
     */
    private RecyclerView.LayoutManager layoutManager;

    protected abstract int getLayoutType();

    protected abstract int getColumnCount();

    /**
     * Read only for layout type 2, together with the max column values, aspect ratios and divider
     * flag.
     */
    protected abstract int getMinColumnWidth();

    protected abstract int getMaxColumnCount();

    protected abstract int getMaxColumnWidth();

    protected abstract float getMinAspectRatio();

    protected abstract float getMaxAspectRatio();

    protected abstract boolean isDividerEnabled();

    protected abstract int getDecorationType();

    /**
     * Read only when the decoration type is 1 in a grid layout.
     */
    protected abstract float getDecorationSpacing();

    // decoration type 1 adds spacing, type 2 adds the edge decoration
    private static void applyItemDecoration(RecyclerView recyclerView, int decorationType, float spacing) {
        // Any decoration type other than 1 or 2 adds nothing.
        if (decorationType == 1) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerView.getContext(), spacing));
        } else if (decorationType == 2) {
            recyclerView.addItemDecoration(new GridEdgeDecoration(recyclerView.getContext()));
        }
    }

    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Postponing here and resuming in onPreDraw starts the return transition only after the
        // list has laid out its next frame.
        if (reenterPostponed) {
            // postpone the transition until the view is drawn
            supportPostponeEnterTransition();

            // set a view tree observer to delay drawing before starting the transition
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public final boolean onPreDraw() {
                    // Removing the listener first makes it fire once; left attached, every later
                    // frame would call it again.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // start the transition once the view is drawn
                    supportStartPostponedEnterTransition();
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // stop any scroll in progress
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the RecyclerView
        recyclerView = findViewById(R.id.recycler);
        // Promises that adapter changes never resize the RecyclerView itself, so it can skip
        // relaying out its own bounds.
        recyclerView.setHasFixedSize(true);

        // Initialize the RecyclerView's LayoutManager (1: column grid, 2: adaptive grid, 0: list)
        if (getLayoutType() == 1) {
            layoutManager = new ColumnGridLayoutManager(this, getColumnCount());
            recyclerView.setLayoutManager(layoutManager);
            applyItemDecoration(recyclerView, getDecorationType(), getDecorationSpacing());
        } else if (getLayoutType() == 2) {
            layoutManager = new AdaptiveGridLayoutManager(
                this,
                getMinColumnWidth(),
                getMaxColumnCount(),
                getMaxColumnWidth(),
                getMinAspectRatio(),
                getMaxAspectRatio(),
                isDividerEnabled()
            );
            recyclerView.setLayoutManager(layoutManager);
            applyItemDecoration(recyclerView, getDecorationType(), getDecorationSpacing());
        } else if (getLayoutType() == 0) {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // In list layout only type 2 matters, giving a divider; spacing type 1 is ignored.
            if (getDecorationType() == 2) {
                // The divider follows the layout manager's orientation, which is vertical for
                // LinearLayoutManager(this).
                recyclerView.addItemDecoration(
                    new DividerItemDecoration(
                        recyclerView.getContext(),
                        ((LinearLayoutManager) layoutManager).getOrientation()
                    )
                );
            }
        }

        // Initialize the RecyclerView's adapter
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set; the fallback UI shows when ads should not be shown or
        // fallbackRequired is set.
        if ((!shouldShowAds(this)) || fallbackRequired) {
            showFallbackUi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Dashboard screen that supplies the hooks of its base class: layout, grid settings, decoration
 * and adapter. Sections come from R.array.activity_000_classes, paired index for index with
 * R.array.activity_000_titles. SectionAdapter binds each pair to a cell, and a tap calls
 * openSection, which either starts the named activity or invokes the class's runIntent.
 * Interstitials are decided by one static AdCoordinator.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The main screen: a grid of the app's sections. A tap opens the section's activity, or runs the
 * intent of an action section.
 */
public class MainActivity extends AndromoRecyclerActivity {

    /**
     * Static, so one coordinator is shared by every MainActivity instance and lasts as long as the
     * class, across activity recreation.
     */
    private static AndromoActivity.AdCoordinator adCoordinator = new AndromoActivity.AdCoordinator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.app_name);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Dashboard";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        // The decision rests with the shared coordinator, given this activity and the inherited
        // AD_NETWORK.
        return adCoordinator.shouldShowAd(this, AD_NETWORK);
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.main_dashboard);
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected int getMinColumnWidth() {
        return 0;
    }

    @Override
    protected int getMaxColumnCount() {
        return 0;
    }

    @Override
    protected int getMaxColumnWidth() {
        return 0;
    }

    @Override
    protected float getMinAspectRatio() {
        return 0;
    }

    @Override
    protected float getMaxAspectRatio() {
        return 0;
    }

    @Override
    protected boolean isDividerEnabled() {
        return false;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected float getDecorationSpacing() {
        return 8;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter holds the TypedArray and reads it by position, while the item count comes
        // only from the classes array, so the titles array needs at least as many entries.
        return new SectionAdapter(getActivityClasses(), getResources().obtainTypedArray(R.array.activity_000_titles));
    }

    /** Opens the section of the class with this simple name. */
    void openSection(String className) {
        try {
            // Classes are looked up under the application id from getPackageName(), not under
            // IntentHelper's Java package.
            Class<?> sectionClass = Class.forName(getPackageName() + "." + className);
            if (android.app.Activity.class.isAssignableFrom(sectionClass)) {
                startActivity(new Intent(this, sectionClass));
            } else {
                // An action class needs a public no-argument constructor and runIntent(Context).
                // Unlike openAppUri, any failure is rethrown as IllegalStateException, so an
                // unusable entry ends the tap with an exception rather than a false result.
                sectionClass.getMethod("runIntent", android.content.Context.class)
                        .invoke(sectionClass.newInstance(), this);
            }
        } catch (Exception e) {
            throw new IllegalStateException("No section " + className, e);
        }
    }

    private final class SectionAdapter extends RecyclerView.Adapter<SectionHolder> {

        private final String[] classes;
        private final TypedArray titles;

        SectionAdapter(String[] classes, TypedArray titles) {
            this.classes = classes;
            this.titles = titles;
        }

        @Override
        public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_section, parent, false));
        }

        @Override
        public void onBindViewHolder(SectionHolder holder, final int position) {
            holder.title.setText(titles.getText(position));
            // Every cell loads the same drawable; calling into again on a recycled ImageView makes
            // Glide replace that view's earlier load.
            Glide.with(MainActivity.this).load(R.drawable.section_image).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time stays valid because the classes array is
                    // never changed after the adapter is built.
                    openSection(classes[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return classes.length;
        }
    }

    private static final class SectionHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView title;

        SectionHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }
}

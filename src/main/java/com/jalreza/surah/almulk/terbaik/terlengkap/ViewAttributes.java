package com.jalreza.surah.almulk.terbaik.terlengkap;

/**
 * The styleable attribute sets of the app's own views.
 */
final class ViewAttributes {

    private ViewAttributes() {
    }

    static final class Styleable {

        /** adjust (flags: 1 height from width, 2 width from height), heightRatio, parentId, widthRatio. */
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {
        }
    }
}

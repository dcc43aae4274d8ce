/*
 * Robolectric measurement tests for AspectRatioImageView, driven by its custom attributes. Every
 * view gets a 200x100 drawable, a 2:1 ratio, and is measured with an exact width of 300 and at
 * most 300 of height. The adjust flag picks which side follows the other. parentId and widthRatio
 * add a width cap taken from an ancestor view.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    /** A view with a 200x100 drawable, measured in at most 300x300. */
    private static AspectRatioImageView measure(AttributeSet attrs) {
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        // An exact width with an at-most height lets the tests see which side the view derives and
        // whether it keeps within the specs.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        return view;
    }

    private static AttributeSet adjust(String flags) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, flags).build();
    }

    @Test
    public void sizesByTheDrawablesRatio() {
        AspectRatioImageView heightFromWidth = measure(adjust("height"));
        assertEquals(300, heightFromWidth.getMeasuredWidth());
        // The height follows the width: 300 / 2 = 150.
        assertEquals(150, heightFromWidth.getMeasuredHeight());

        AspectRatioImageView widthFromHeight = measure(adjust("width"));
        // The width follows the height of at most 300: 300 × 2 = 600. This goes past the exact
        // width spec of 300, so the derived width takes priority over that spec.
        assertEquals(600, widthFromHeight.getMeasuredWidth());

        AspectRatioImageView both = measure(adjust("height|width"));
        assertEquals(300, both.getMeasuredWidth());
        // With both flags the result matches the height-only case, so the width is kept and the
        // height is derived.
        assertEquals(150, both.getMeasuredHeight());
    }

    @Test
    public void ancestorCapsTheWidth() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "height")
                .addAttribute(R.attr.parentId, "@android:id/content")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build();
        FrameLayout ancestor = new FrameLayout(RuntimeEnvironment.getApplication());
        ancestor.setId(android.R.id.content);
        // The ancestor is never measured here, so its 400 comes from these layout params.
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        ancestor.addView(view);
        // The cap is 400 × 0.5 = 200, below the exact 300 of the spec, so the cap decides the
        // width.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        // the cap is half of the ancestor's 400: the height follows a width of 200
        assertEquals(100, view.getMeasuredHeight());
    }
}

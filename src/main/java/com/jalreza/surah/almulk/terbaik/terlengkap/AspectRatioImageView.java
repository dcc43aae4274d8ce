package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that sizes itself to the drawable's intrinsic aspect ratio on one or both axes. It can
 * also be capped by a fraction of a chosen ancestor's size.
 */
public class AspectRatioImageView extends ImageView {

    private final boolean adjustHeight;
    private final boolean adjustWidth;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // extract any attribute values from the layout
        TypedArray attribs = context.obtainStyledAttributes(
            attrs,
            R.styleable.AspectRatioImageView,
            defStyle,
            0
        );
        // The adjust attribute is a flag set. Bit 1 derives height from width, bit 2 derives width
        // from height, and 3 fits both.
        adjustHeight = (attribs.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 1) == 1;
        adjustWidth = (attribs.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 2) == 2;
        // View.NO_ID means no ancestor cap. Ratios default to 1.0, and the cap applies only when
        // one of them differs.
        parentId = attribs.getResourceId(R.styleable.AspectRatioImageView_parentId, View.NO_ID);
        widthRatio = attribs.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = attribs.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        attribs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get the measure specs
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // calculate padding
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();

        // calculate resulting available width & height
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

        // If the user provided a parent and override ratios, calculate the maximum possible dimensions
        if ((parentId != View.NO_ID) && ((widthRatio != 1.0) || (heightRatio != 1.0))) {
            ViewParent viewParent = getParent();
            // Walks up the ancestors and stops at the first one whose id matches.
            while (viewParent != null) {
                View parentView = (View) viewParent;
                if (parentView.getId() == parentId) {
                    // We've found the parent, calculate the max width and height
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    if (layoutParams != null) {
                        // check the width parameters
                        double overrideWidth = 0;
                        // A positive width is a fixed size. MATCH_PARENT and WRAP_CONTENT are
                        // negative, so the measured width is used, possibly from an earlier pass.
                        if (layoutParams.width > 0) {
                            overrideWidth = layoutParams.width;
                        } else {
                            // get the actual width
                            overrideWidth = parentView.getMeasuredWidth();
                        }

                        // within reason, limit the basis for max width on either 
                        // the layout param width, or the actual measured width
                        overrideWidth = (overrideWidth * widthRatio) - paddingWidth;

                        // check the height parameters
                        double overrideHeight = 0;
                        if (layoutParams.height > 0) {
                            overrideHeight = layoutParams.height;
                        } else {
                            // get the actual height
                            overrideHeight = parentView.getMeasuredHeight();
                        }

                        // within reason, limit the basis for max height on either 
                        // the layout param height, or the actual measured height
                        overrideHeight = (overrideHeight * heightRatio) - paddingHeight;

                        // limit the max width and height accordingly
                        if (overrideWidth > 0) {
                            // The cap only shrinks the maximum, and a non-positive cap is ignored.
                            // Example: parent 400, ratio 0.5, padding 20 gives cap 180, so a max
                            // of 300 becomes 180.
                            if (maxWidth > overrideWidth) {
                                maxWidth = overrideWidth;
                            }
                        }
                        if (overrideHeight > 0) {
                            if (maxHeight > overrideHeight) {
                                maxHeight = overrideHeight;
                            }
                        }
                    }

                    // no need to keep looking for a parent id
                    break;
                }
                // get the next parent
                viewParent = parentView.getParent();
            }
        }

        // get the drawable
        Drawable drawable = getDrawable();
        // With no drawable there is no intrinsic ratio, so default measuring applies.
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // if both dimensions are set, then scale to fit both wise
        if ((adjustHeight) && (adjustWidth)) {
            // get the intrinsic dimensions
            double dwidth = drawable.getIntrinsicWidth();
            double dheight = drawable.getIntrinsicHeight();

            // if either dimension is 0 or less, we can't adjust them
            if ((dwidth <= 0) || (dheight <= 0)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // calculate the resulting width ratio
            double wratio = Math.abs(maxWidth / dwidth);

            // calculate the resulting height ratio
            double hratio = Math.abs(maxHeight / dheight);

            // get the minimum ratio
            double ratio = Math.min(wratio, hratio);

            // apply the ratio to both
            dwidth *= ratio;
            // The smaller ratio keeps the image inside both limits. Example: a 200x100 drawable in
            // 300x300 gives ratios 1.5 and 3, so 300x150 plus padding, rounded by +0.5.
            dheight *= ratio;

            // override the super-method and set our new dimensions
            // also add any padding requirement
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(((int) (dwidth + 0.5) + paddingWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(((int) (dheight + 0.5) + paddingHeight), MeasureSpec.EXACTLY)
            );
        }

        // Otherwise, if only adjusting height, but based on width
        else if (adjustHeight) {
            // get the intrinsic width
            double dwidth = drawable.getIntrinsicWidth();
            // Width is the divisor, and drawables without an intrinsic size report -1. Example:
            // max width 300 and a 200x100 drawable give height 150; the width spec passes through
            // unchanged.
            if (dwidth <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // get the intrinsic height
            double dheight = drawable.getIntrinsicHeight();

            // calculate the resulting height with respect to the width ratio
            dheight = maxWidth * dheight / dwidth;

            // override the super-method and set our new height 
            // also add any padding requirement
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(((int) (dheight + 0.5) + paddingHeight), MeasureSpec.EXACTLY)
            );
        }

        // otherwise, adjust the width but with respect to the height
        else if (adjustWidth) {
            // get the intrinsic height
            double dheight = drawable.getIntrinsicHeight();
            // Height is the divisor here. Example: max height 300 and a 200x100 drawable give
            // width 600.
            if (dheight <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // get the intrinsic width
            double dwidth = drawable.getIntrinsicWidth();

            // calculate the resulting width with respect to the height ratio
            dwidth = maxHeight * dwidth / dheight;

            // override the super-method and set our new width
            // also add any padding requirement
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(((int) (dwidth + 0.5) + paddingWidth), MeasureSpec.EXACTLY),
                heightMeasureSpec
            );
        }

        // otherwise use default behavior
        else {
            // No adjust flag is set, so the ancestor cap computed above has no effect.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

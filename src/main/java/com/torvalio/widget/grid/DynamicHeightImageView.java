/*
 * Sets its measured height from the width given by the parent and a caller-set ratio, so the
 * height does not depend on the drawable. setHeightRatio requests a new layout only when the ratio
 * changes.
 */
package com.torvalio.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height is its width times the height ratio; a ratio of 0 or less leaves the
 * normal measuring.
 */
public class DynamicHeightImageView extends ImageView {
    private double mHeightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightRatio(double ratio) {
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeightRatio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 400 at ratio 1.5 gives 600, with the product truncated. The width is
            // the spec's size whatever its mode.
            setMeasuredDimension(width, (int) (width * mHeightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

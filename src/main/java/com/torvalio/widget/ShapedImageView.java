/*
 * Draws its image through a clip path rebuilt on each draw from the current size and shape mode: a
 * circle of half the smaller side centred in the view, or a rectangle with corners of mRadius. Any
 * mode value other than none or circle is drawn as the rounded rectangle, while mode none or a
 * zero size skips clipping. A positive height ratio replaces normal measuring, so the height
 * follows the given width.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn clipped to a shape: SHAPE_MODE_ROUND_RECT (corner radius in px) or
 * SHAPE_MODE_CIRCLE; SHAPE_MODE_NONE draws it plain. With a height ratio above 0 the height is the
 * width times the ratio.
 */
public class ShapedImageView extends ImageView {
    public static final int SHAPE_MODE_NONE = 0;
    public static final int SHAPE_MODE_ROUND_RECT = 1;
    public static final int SHAPE_MODE_CIRCLE = 2;

    private int mShapeMode = SHAPE_MODE_NONE;
    private float mRadius;
    private double mHeightRatio;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public ShapedImageView(Context context) {
        super(context);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeMode(int shapeMode) {
        mShapeMode = shapeMode;
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public void setHeightRatio(double ratio) {
        // Layout is only requested when the ratio actually changes.
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeightRatio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Only the size of the width spec is used, its mode ignored: width 300 with ratio 0.75
            // gives height 225, with the cast truncating any fraction.
            setMeasuredDimension(width, (int) (width * mHeightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no shape or no size yet, the image is drawn as ImageView would, with no clip path.
        if (mShapeMode == SHAPE_MODE_NONE || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        if (mShapeMode == SHAPE_MODE_CIRCLE) {
            mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        // Saving and restoring around the clip keeps it from affecting later drawing on the same
        // canvas.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

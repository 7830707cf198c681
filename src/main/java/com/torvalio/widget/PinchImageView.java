/*
 * Displays a drawable through an image matrix built from two parts: mBase fits the picture centred
 * in the view, and mOuter holds the user's zoom and pan on top of it. Pinching and double-tapping
 * scale mOuter about the finger, and dragging while zoomed translates it. Every change goes
 * through apply(), which combines both into mDraw and shifts mOuter so the picture stays centred
 * or edge to edge. A new drawable clears mOuter and refits the base, and a size change refits the
 * base, so zoom is always relative to the fitted picture.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it with two fingers (1x to
 * 4x), pan it while zoomed, and double-tap to toggle 2x; reset() returns to the fitted picture.
 */
public class PinchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * Fit of the drawable's intrinsic size into the view, centred; identity until both sizes are
     * known.
     */
    private final Matrix mBase = new Matrix();
    /**
     * User zoom and pan, applied after mBase in view coordinates; its x scale is the zoom level.
     */
    private final Matrix mOuter = new Matrix();
    /**
     * Scratch result of mBase followed by mOuter, handed to setImageMatrix.
     */
    private final Matrix mDraw = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scale = getOuterScale();
                // Clamps this step so the total outer scale stays within 1 to MAX_SCALE: at scale
                // 3, a pinch factor of 1.5 becomes 4/3 (total 4); at scale 1, a factor of 0.8
                // becomes 1.
                float factor = Math.max(1f / scale, Math.min(d.getScaleFactor(), MAX_SCALE / scale));
                mOuter.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags only pan while zoomed in; at 1x the fitted picture stays where apply()
                // centres it.
                if (getOuterScale() > 1f) {
                    mOuter.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x goes back to the fitted picture; otherwise it zooms 2x about
                // the tapped point.
                if (getOuterScale() > 1f) {
                    mOuter.reset();
                } else {
                    mOuter.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Back to the picture fitted in the view, no zoom or pan.
     */
    public void reset() {
        mOuter.reset();
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set the src before this class's fields exist.
        if (mOuter != null) {
            mOuter.reset();
            fitBase();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mOuter != null) {
            mOuter.reset();
            fitBase();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Scroll and tap detection is only fed while no pinch is running, so a two-finger gesture
        // does not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // While zoomed, the parent is kept from intercepting, so drags pan the picture; at 1x
            // the parent may take them.
            getParent().requestDisallowInterceptTouchEvent(getOuterScale() > 1f);
        }
        return true;
    }

    /**
     * Reads only the x scale; the code only ever scales mOuter uniformly.
     */
    private float getOuterScale() {
        float[] v = new float[9];
        mOuter.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void fitBase() {
        Drawable d = getDrawable();
        mBase.reset();
        // Without a laid-out size or a drawable with a positive intrinsic size, the base stays
        // identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the zoomed picture covering the view where it can: no blank edge while it is larger
     * than the view, centred while smaller.
     */
    private void apply() {
        Drawable d = getDrawable();
        mDraw.set(mBase);
        // postConcat puts mOuter after mBase, so zoom focus points and pan distances are in view
        // pixels.
        mDraw.postConcat(mOuter);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDraw.mapRect(r);
            float dx = 0, dy = 0;
            // Example: a 300 px wide view with the picture mapped 200 px wide at left 20 gets dx =
            // 50 - 20 = 30, centring it; a picture wider than the view is only moved to close a
            // gap at one edge.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            // The correction is also written into mOuter, so the next gesture starts from the
            // corrected position.
            mOuter.postTranslate(dx, dy);
            mDraw.postTranslate(dx, dy);
        }
        setImageMatrix(mDraw);
    }
}

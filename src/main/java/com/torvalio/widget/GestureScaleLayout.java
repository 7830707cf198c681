/*
 * Lets one child be pinch-zoomed and panned by setting scale and translation on it. At normal size
 * it turns horizontal gestures into drag or swipe callbacks. onInterceptTouchEvent records the
 * down point and leaves taps to the child, then takes over the gesture once it moves past the
 * touch slop or gains a second finger. onTouchEvent then feeds the ScaleGestureDetector, whose
 * onScale goes through setScale, and handles panning, dragging and release. mScale is shared by
 * every path and decides which one a move takes.
 */
package com.torvalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around one content view (e.g. a video) that the user can pinch to zoom (1x to 4x) and pan
 * while zoomed. At 1x a horizontal drag moves the content sideways and reports it to the
 * DragCallback; the content goes back in place on release. Without a DragCallback a horizontal
 * fling at 1x goes to the SwipeCallback instead.
 */
public class GestureScaleLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;

    public interface ScaleChangedCallback {
        void onChanged(float scale);
    }

    public interface SwipeCallback {
        void onSwipeToRight();

        void onSwipeToLeft();
    }

    public interface DragCallback {
        /**
         * @param swipeToRight true while the content is dragged to the right
         */
        void onDragging(View view, boolean swipeToRight);

        void onDragRelease(View view, boolean swipeToRight);
    }

    private ScaleChangedCallback mScaleChangedCallback;
    private SwipeCallback mSwipeCallback;
    private DragCallback mDragCallback;
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mScale = 1f;
    private float mDownX, mDownY, mLastX, mLastY;
    private long mDownTime;
    /**
     * Pixels the child has been moved by offsetLeftAndRight during the current drag, kept so that
     * release can move it back exactly.
     */
    private int mDragOffset;
    private boolean mDragging;

    public GestureScaleLayout(Context context) {
        this(context, null);
    }

    public GestureScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Multiplies in the step since the last scale event, then clamps: 3.5 with a
                // factor of 1.2 gives 4.2, which becomes 4.
                setScale(Math.max(1f, Math.min(MAX_SCALE, mScale * d.getScaleFactor())));
                return true;
            }
        });
    }

    public void setScaleChangedCallback(ScaleChangedCallback callback) {
        mScaleChangedCallback = callback;
    }

    public void setSwipeCallback(SwipeCallback callback) {
        mSwipeCallback = callback;
    }

    public void setDragCallback(DragCallback callback) {
        mDragCallback = callback;
    }

    /**
     * Swiping to another content is possible only while not zoomed in.
     */
    public boolean canSwipe() {
        return mScale <= 1f;
    }

    public void resetScale(boolean animate) {
        View child = getContent();
        // mScale changes at once even when animating, so gestures during the 200 ms animation
        // already see 1x.
        mScale = 1f;
        if (child != null) {
            if (animate) {
                child.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(200).start();
            } else {
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setTranslationX(0f);
                child.setTranslationY(0f);
            }
        }
        if (mScaleChangedCallback != null) {
            mScaleChangedCallback.onChanged(mScale);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setScale(float scale) {
        View child = getContent();
        if (child == null) {
            return;
        }
        mScale = scale;
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Back at 1x any pan is removed. When zoomed, the existing pan is clamped to the new
        // limit, which may be smaller.
        if (scale <= 1f) {
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        } else {
            clampTranslation(child);
        }
        if (mScaleChangedCallback != null) {
            mScaleChangedCallback.onChanged(scale);
        }
    }

    private void clampTranslation(View child) {
        // With the default center pivot, a child scaled by s sticks out on each side by size * (s
        // - 1) / 2. Width 1000 at 2x can shift at most 500 px either way, so no gap opens at an
        // edge.
        float maxX = child.getWidth() * (mScale - 1f) / 2f;
        float maxY = child.getHeight() * (mScale - 1f) / 2f;
        child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX())));
        child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = mLastY = ev.getY();
            mDownTime = ev.getEventTime();
            mDragging = false;
            // The detector gets the down event here because onTouchEvent never receives it when a
            // child takes the touch.
            mScaleDetector.onTouchEvent(ev);
            // Not intercepting the down lets the child receive taps.
            return false;
        }
        // Takes over on a second finger, or once the finger has moved past the slop in either
        // direction. From then on, events go to onTouchEvent.
        return ev.getPointerCount() > 1 || Math.abs(ev.getX() - mDownX) > mTouchSlop
                || Math.abs(ev.getY() - mDownY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getContent();
        mScaleDetector.onTouchEvent(ev);
        if (child == null) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDownTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX, dy = ev.getY() - mLastY;
                mLastX = ev.getX();
                mLastY = ev.getY();
                // During a pinch or with several fingers, moves only update the last position, so
                // the pan does not jump when a finger lifts.
                if (mScaleDetector.isInProgress() || ev.getPointerCount() > 1) {
                    break;
                }
                if (mScale > 1f) {
                    child.setTranslationX(child.getTranslationX() + dx);
                    child.setTranslationY(child.getTranslationY() + dy);
                    clampTranslation(child);
                } else if (mDragCallback != null && (mDragging || Math.abs(ev.getX() - mDownX) > mTouchSlop)) {
                    mDragging = true;
                    // (int) dx truncates, and that same value is added to mDragOffset, so
                    // subtracting the total on release restores the exact position.
                    child.offsetLeftAndRight((int) dx);
                    mDragOffset += (int) dx;
                    mDragCallback.onDragging(child, mDragOffset > 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    boolean toRight = mDragOffset > 0;
                    // The callback sees the child still displaced, before it is moved back.
                    mDragCallback.onDragRelease(child, toRight);
                    child.offsetLeftAndRight(-mDragOffset);
                    mDragOffset = 0;
                    mDragging = false;
                } else if (mScale <= 1f && mDragCallback == null && mSwipeCallback != null
                        && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    float totalX = ev.getX() - mDownX;
                    long time = ev.getEventTime() - mDownTime;
                    // A swipe needs more than a fifth of the width (216 px on a layout 1080 px
                    // wide), more horizontal than vertical travel, and less than 600 ms from down
                    // to up.
                    if (Math.abs(totalX) > getWidth() / 5f && Math.abs(totalX) > Math.abs(ev.getY() - mDownY) && time < 600) {
                        if (totalX > 0) {
                            mSwipeCallback.onSwipeToRight();
                        } else {
                            mSwipeCallback.onSwipeToLeft();
                        }
                    }
                }
                break;
        }
        return true;
    }
}

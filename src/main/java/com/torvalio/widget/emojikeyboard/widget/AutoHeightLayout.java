/*
 * Tracks the soft keyboard on every global layout pass by comparing the root view's height with
 * the bottom of the window's visible frame. The constructor records the display height and
 * registers the listener. onGlobalLayout reports a new height before reporting the pop, so a
 * subclass already has the height when onSkbPop runs. mMaxParentHeight holds the tallest height
 * this view has had since the last configuration change.
 */
package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Layout that watches the soft keyboard through the window's visible frame and reports it to
 * subclasses: onSkbPop / onSkbClose when it shows or hides, onSoftKeyboardHeightChanged when its
 * height changes.
 */
public abstract class AutoHeightLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Display height in pixels, the base of the one-fifth threshold; refreshed on configuration
     * change because rotation changes it.
     */
    protected int mScrHeight;
    /**
     * Last reported keyboard height; a close does not reset it, so reopening at the same height
     * reports no change.
     */
    protected int mSoftKeyboardHeight;
    protected int mMaxParentHeight;
    protected boolean mConfigurationChangedFlag;
    private boolean mSoftKeyboardPop;
    private final Rect mFrame = new Rect();

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrHeight = getResources().getDisplayMetrics().heightPixels;
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isSoftKeyboardPop() {
        return mSoftKeyboardPop;
    }

    /**
     * A keyboard is taken to be up when it covers more than a fifth of the screen.
     */
    @Override
    public void onGlobalLayout() {
        getWindowVisibleDisplayFrame(mFrame);
        // Height of the window hidden below the visible frame, e.g. root 2000 with frame bottom
        // 1200 gives 800, which beats the threshold 2000 / 5 = 400.
        int keyboard = getRootView().getHeight() - mFrame.bottom;
        if (keyboard > mScrHeight / 5) {
            if (keyboard != mSoftKeyboardHeight) {
                mSoftKeyboardHeight = keyboard;
                onSoftKeyboardHeightChanged(keyboard);
            }
            if (!mSoftKeyboardPop) {
                mSoftKeyboardPop = true;
                onSkbPop(keyboard);
            }
        } else if (mSoftKeyboardPop) {
            mSoftKeyboardPop = false;
            onSkbClose();
        }
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void onSkbPop(int skbHeight) {
    }

    public void onSkbClose() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only grows until a configuration change sets it back to 0.
        mMaxParentHeight = Math.max(mMaxParentHeight, h);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfigurationChangedFlag = true;
        mScrHeight = getResources().getDisplayMetrics().heightPixels;
        mMaxParentHeight = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}

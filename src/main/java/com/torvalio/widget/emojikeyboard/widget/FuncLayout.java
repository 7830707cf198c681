package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvalio.common.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel below the input bar that shows one function view at a time (emoji pager, photo grid...)
 * in place of the soft keyboard, at the keyboard's height. With no function view chosen it takes
 * no height.
 */
public class FuncLayout extends LinearLayout {
    public static final int DEF_KEY = Integer.MIN_VALUE;

    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }

    public interface OnFuncKeyBoardListener {
        void onFuncPop(int height);

        void onFuncClose();
    }

    private final SparseArray<View> mFuncViews = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> mKeyBoardListeners = new ArrayList<>();
    private OnFuncChangeListener mFuncChangeListener;
    private int mCurrentFuncKey = DEF_KEY;
    private int mHeight;

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeight = (int) (240 * getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        if (mFuncViews.get(key) != null) {
            return;
        }
        mFuncViews.put(key, view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setVisibility(GONE);
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        mFuncChangeListener = listener;
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        mKeyBoardListeners.add(listener);
    }

    /**
     * Shows the view of key, closing the soft keyboard first; if that view is already shown it is
     * closed and the soft keyboard opened for et instead.
     */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText et) {
        if (mCurrentFuncKey == key && isShown()) {
            hideAllFuncView();
            SoftKeyboardUtil.openSkb(et);
            return;
        }
        if (isSoftKeyboardPop) {
            SoftKeyboardUtil.closeSkb(et);
        }
        showFuncView(key);
    }

    private void showFuncView(int key) {
        if (mFuncViews.get(key) == null) {
            return;
        }
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(mFuncViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        mCurrentFuncKey = key;
        applyHeight(mHeight);
        setVisibility(VISIBLE);
        if (mFuncChangeListener != null) {
            mFuncChangeListener.onFuncChange(key);
        }
        for (OnFuncKeyBoardListener l : mKeyBoardListeners) {
            l.onFuncPop(mHeight);
        }
    }

    public void hideAllFuncView() {
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(GONE);
        }
        boolean wasShowing = mCurrentFuncKey != DEF_KEY;
        mCurrentFuncKey = DEF_KEY;
        applyHeight(0);
        setVisibility(GONE);
        if (wasShowing) {
            for (OnFuncKeyBoardListener l : mKeyBoardListeners) {
                l.onFuncClose();
            }
        }
    }

    /**
     * Visible while the soft keyboard or a function view is up; with only the keyboard it has no
     * height, so the input bar stays right above the keyboard.
     */
    public void setVisibility(boolean visible) {
        if (visible && mCurrentFuncKey == DEF_KEY) {
            applyHeight(0);
        }
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isOnlyShowSoftKeyboard() {
        return mCurrentFuncKey == DEF_KEY;
    }

    public int getCurrentFuncKey() {
        return mCurrentFuncKey;
    }

    /**
     * The height function views open at, normally the soft keyboard's.
     */
    public void updateHeight(int height) {
        mHeight = height;
        if (mCurrentFuncKey != DEF_KEY) {
            applyHeight(height);
        }
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}

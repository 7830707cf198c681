package com.renlario.im.ui.teach.picbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows one page of a picture book at a time from its adapter. A horizontal fling or
 * performBeforeTurnPage/performLastTurnPage turns the page; the listener hears of each turn
 * (isLeftTurn true when turning back).
 */
public class PageWidget extends FrameLayout {

    public interface PageScrollerListener {
        void scrollFinished(boolean isLeftTurn);
    }

    private BaseAdapter mAdapter;
    private int mCurrent;
    private boolean mEnabled = true;
    private PageScrollerListener mListener;
    private final GestureDetector mDetector;

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (velocityX < 0) performLastTurnPage();
                else performBeforeTurnPage();
                return true;
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        showPage();
    }

    public void setPageScrollerListener(PageScrollerListener listener) {
        mListener = listener;
    }

    /** While disabled (e.g. during a recording) the page can't be turned. */
    public void enable(boolean enable) {
        mEnabled = enable;
    }

    /** Turns back to the page before. */
    public void performBeforeTurnPage() {
        turnTo(mCurrent - 1, true);
    }

    /** Turns on to the next page. */
    public void performLastTurnPage() {
        turnTo(mCurrent + 1, false);
    }

    private void turnTo(int page, boolean isLeftTurn) {
        if (!mEnabled || mAdapter == null || page < 0 || page >= mAdapter.getCount()) return;
        mCurrent = page;
        showPage();
        if (mListener != null) mListener.scrollFinished(isLeftTurn);
    }

    private void showPage() {
        removeAllViews();
        if (mAdapter != null && mCurrent < mAdapter.getCount()) {
            addView(mAdapter.getView(mCurrent, null, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}

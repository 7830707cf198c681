/*
 * Adds pull-to-refresh and load-more to StaggeredGridView by putting an XListViewHeader first and
 * an XListViewFooter last in mContent. A downward drag at scroll top grows the header. Releasing
 * it past the header's trigger height runs startRefresh, which calls onRefresh, and the caller
 * ends that with stopRefresh. A load runs until the caller's stopLoadMore, after an optional
 * setFooterLoadAll to show nothing more remains. The flags mRefreshing, mLoading and mLoadAll are
 * shared by both paths, so a scroll-triggered load waits while a refresh runs or once everything
 * has loaded.
 */
package com.torvalio.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torvalio.widget.XListViewFooter;
import com.torvalio.widget.XListViewHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * StaggeredGridView with the pull-to-refresh header and load-more footer of XListView: pulling
 * the top down and releasing calls onRefresh; scrolling to the end, tapping the footer or
 * startLoadMore() calls onLoadMore.
 */
public class XStaggeredGridView extends StaggeredGridView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final XListViewHeader mHeader;
    private final XListViewFooter mFooter;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mLoadAll;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked; onTouchEvent
     * resets it to -1 on any action other than down and move.
     */
    private float mLastY = -1;
    /**
     * Raw Y of the down event, used by onInterceptTouchEvent to measure the whole drag against the
     * touch slop.
     */
    private float mDownY;
    private final int mTouchSlop;

    public XStaggeredGridView(Context context) {
        this(context, null);
    }

    public XStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XListViewHeader(context);
        // Index 0 puts the header above every item; the footer is appended after them.
        mContent.addView(mHeader, 0);
        mFooter = new XListViewFooter(context);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while loading is disabled or everything is loaded;
                // startLoadMore itself ignores taps during a load.
                if (mEnableLoad && !mLoadAll) {
                    startLoadMore();
                }
            }
        });
        mContent.addView(mFooter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Disabling collapses a partly pulled header but leaves mRefreshing alone; a refresh already
     * running still ends through stopRefresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
        if (!enable) {
            mHeader.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnableLoad = enable;
        if (enable) {
            // Enabling clears the load-all state, and the footer shows the loading state if a load
            // is still running.
            mLoadAll = false;
            mFooter.setState(mLoading ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_NORMAL);
            mFooter.show();
        } else {
            mFooter.hide();
        }
    }

    public void setFooterLoadAll() {
        // Blocks scroll and tap loads until startLoadMore, startRefresh or setPullLoadEnable(true)
        // clears the flag; if set during a load, stopLoadMore keeps the ALL state.
        mLoadAll = true;
        mFooter.setState(XListViewFooter.STATE_ALL);
    }

    public void startLoadMore() {
        // Triggers during a load are ignored, so onLoadMore fires once per load until
        // stopLoadMore.
        if (mLoading) {
            return;
        }
        mLoading = true;
        mLoadAll = false;
        mFooter.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setState(mLoadAll ? XListViewFooter.STATE_ALL : XListViewFooter.STATE_NORMAL);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setState(XListViewHeader.STATE_NORMAL);
        mHeader.setVisibleHeight(0);
    }

    public void setRefreshDateTime() {
        mHeader.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }

    /**
     * The footer leaves the ALL state because refreshed data may have more pages; the header is
     * held open at trigger height until stopRefresh.
     */
    private void startRefresh() {
        mRefreshing = true;
        mLoadAll = false;
        mFooter.setState(XListViewFooter.STATE_NORMAL);
        mHeader.setState(XListViewHeader.STATE_REFRESHING);
        mHeader.setVisibleHeight(mHeader.getTriggerHeight());
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // True once the bottom of the viewport reaches the footer's top: with content 3000 px,
        // footer 100 px and view 800 px, t must be at least 2100.
        boolean atEnd = t + getHeight() >= mContent.getHeight() - mFooter.getHeight();
        // Only a downward scroll (t greater than oldt) triggers a load, and only with a non-empty
        // adapter, so an empty grid does not load at once.
        if (t > oldt && atEnd && mEnableLoad && !mLoading && !mLoadAll && !mRefreshing
                && getAdapter() != null && getAdapter().getCount() > 0) {
            startLoadMore();
        }
    }

    /**
     * Takes a downward drag at the top even when the content is too short to scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Both positions start here: mDownY for the slop test below, mLastY for the per-move
            // deltas in onTouchEvent.
            mLastY = mDownY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mEnableRefresh && !mRefreshing
                && getScrollY() == 0 && ev.getRawY() - mDownY > mTouchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 means no down was recorded here, so the first move gives dy 0 instead of a
                // jump from a stale value.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header tracks the finger while it is visible or the move is downward, so an
                // upward move shrinks it; returning true keeps the view itself from scrolling.
                if (mEnableRefresh && !mRefreshing && getScrollY() == 0 && (mHeader.getVisibleHeight() > 0 || dy > 0)) {
                    // Dividing by 1.8 adds resistance: a 90 px drag adds 50 px of header.
                    mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (dy / 1.8f));
                    mHeader.setState(mHeader.getVisibleHeight() > mHeader.getTriggerHeight()
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    return true;
                }
                break;
            default:
                // Every action other than down and move, including up and cancel, ends tracking
                // here.
                mLastY = -1;
                // Skipped while refreshing because startRefresh holds the header; otherwise a
                // header past trigger height starts a refresh and a shorter one collapses.
                if (!mRefreshing && mHeader.getVisibleHeight() > 0) {
                    if (mEnableRefresh && mHeader.getVisibleHeight() > mHeader.getTriggerHeight()) {
                        startRefresh();
                    } else {
                        mHeader.setState(XListViewHeader.STATE_NORMAL);
                        mHeader.setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

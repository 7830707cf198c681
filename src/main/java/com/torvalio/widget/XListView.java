package com.torvalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the top down past the
 * trigger height and releasing calls onRefresh; scrolling (or pulling up) to the end, tapping the
 * footer, or startLoadMore() calls onLoadMore. The caller ends them with stopRefresh and
 * stopLoadMore; setFooterLoadAll stops loading more until the next refresh.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private final XListViewHeader mHeader;
    private final XListViewFooter mFooter;
    private final int mTouchSlop;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mLoadAll;
    private boolean mFooterAdded;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY = -1;
    private float mDownY;
    private String mRefreshTime;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new XListViewHeader(context);
        addHeaderView(mHeader, null, false);
        mFooter = new XListViewFooter(context);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableLoad && !mLoadAll) {
                    startLoadMore();
                }
            }
        });
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added once and last, after any footers of the caller added before.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
        if (!enable) {
            mHeader.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnableLoad = enable;
        if (enable) {
            mLoadAll = false;
            mFooter.setState(mLoading ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_NORMAL);
            mFooter.show();
        } else {
            mFooter.hide();
        }
    }

    /**
     * Shows the footer as all loaded; no more loads start until a refresh or setPullLoadEnable(true).
     */
    public void setFooterLoadAll() {
        mLoadAll = true;
        mFooter.setState(XListViewFooter.STATE_ALL);
    }

    /** 没有更多历史: the older screens' name for setFooterLoadAll(). */
    public void setFooterNoHis() {
        setFooterLoadAll();
    }

    /** True after setFooterLoadAll()/setFooterNoHis() until a refresh or setPullLoadEnable(true). */
    public boolean isNoMoreData() {
        return mLoadAll;
    }

    /**
     * Starts loading more at once, as if the user had reached the end.
     */
    public void startLoadMore() {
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

    /** The header's hint while not pulled (null: the default). */
    public void setHeadText(String text) {
        mHeader.setNormalText(text);
    }

    /** The footer's hint while idle (null: the default). */
    public void setFooterText(String text) {
        mFooter.setNormalText(text);
    }

    /**
     * Stamps the header with the current time as the last refresh.
     */
    public void setRefreshDateTime() {
        mRefreshTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
        mHeader.setRefreshTime(mRefreshTime);
    }

    /** Stamps the header with the given last refresh time (the older screens keep it themselves). */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        mHeader.setRefreshTime(time);
    }

    public String getRefreshTime() {
        return mRefreshTime;
    }

    /**
     * Keeps the footer shown with the given hint (null: the default): loading more when enabled,
     * a plain message (e.g. nothing more) when not.
     */
    public void setPullLoadEnableEx(boolean enable, String text) {
        mEnableLoad = enable;
        mLoadAll = !enable;
        mFooter.show();
        mFooter.setNormalText(text);
        mFooter.setState(XListViewFooter.STATE_NORMAL);
    }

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

    private boolean canLoadMore() {
        return mEnableLoad && !mLoading && !mLoadAll && !mRefreshing && getAdapter() != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = mDownY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                boolean atTop = getFirstVisiblePosition() == 0 && mHeader.getTop() >= 0;
                if (mEnableRefresh && !mRefreshing && atTop && (mHeader.getVisibleHeight() > 0 || dy > 0)) {
                    mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (dy / 1.8f));
                    mHeader.setState(mHeader.getVisibleHeight() > mHeader.getTriggerHeight()
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    setSelection(0);
                    return true;
                }
                if (ev.getRawY() - mDownY < -mTouchSlop && getLastVisiblePosition() >= getCount() - 1 && canLoadMore()) {
                    startLoadMore();
                }
                break;
            default:
                mLastY = -1;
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads more, not the layout of a short list.
        if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount && canLoadMore()) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

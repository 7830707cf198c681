/*
 * Extends ViewPager with an optional endless loop, a timed auto-advance, a fixed scroll duration
 * and a scale-down page effect. setAdapter wraps the caller's adapter in LoopPagerAdapter, which
 * repeats the page count LOOP_RATIO times when looping and folds each wrapper position back to a
 * real one with modulo; getCurrentItem and setCurrentItem translate between the two position
 * ranges. A Handler built by setAutoScroll reposts a delayed message to itself, advancing one page
 * each time, and the touch, attach, detach and visibility callbacks stop and restart it.
 * setScrollSpeed replaces ViewPager's private scroller by reflection with FixedSpeedScroller,
 * which imposes its own duration on the scrolls it runs.
 */
package com.torvalio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class LimitSpeedViewPager extends ViewPager implements ViewPager.PageTransformer{
    /**
     * Smallest scale transformPage gives a page one full page away from the centre; pages in
     * between scale linearly up to 1.
     */
    public static final float MIN_SCALE = 0.9f;

    /**
     * Null until setAdapter receives a non-null adapter.
     */
    private LoopPagerAdapter mLoopAdapter;
    /**
     * Delay in milliseconds between auto-advances; written by the TimerHandler constructor, not by
     * setAutoScroll directly.
     */
    private int mIntervalInMillis;
    /**
     * Non-null only while auto-scroll is enabled; startTimer and stopTimer return at once while it
     * is null, so the lifecycle and touch callbacks have no effect without auto-scroll.
     */
    private Handler mTimer;
    /**
     * Kept on the pager so the choice can be applied to an adapter set later.
     */
    private boolean mEnableLoop;

    /**
     * Presents the real adapter either unchanged or repeated LOOP_RATIO times, forwarding calls to
     * it with the position folded into the real range by modulo.
     */
    private class LoopPagerAdapter extends PagerAdapter {

        /**
         * With 3 real pages and looping on, the pager sees 1200 positions and setCurrentItem
         * starts in the middle at 600, leaving room to scroll either way.
         */
        public static final int LOOP_RATIO = 400;
        private PagerAdapter mAdapter;
        private boolean mEnableLoop;
        /**
         * Child views keyed by folded position, filled in instantiateItem and cleared in
         * destroyItem.
         */
        private SparseArray mViews;

        public LoopPagerAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            mViews = new SparseArray<View>();
            // Re-raises each change of the real adapter through the base class's notify; calling
            // this class's own notifyDataSetChanged would notify the real adapter again and
            // recurse.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    LoopPagerAdapter.super.notifyDataSetChanged();
                }
            });
        }

        /**
         * Recounts first so the pager knows the new total, then jumps: enabling lands on real page
         * 0 in the middle of the looped range, and disabling re-applies the folded current index,
         * which stays valid once the count is no longer multiplied.
         */
        public void setLoop(boolean enable) {
            mEnableLoop = enable;
            notifyDataSetChanged();

            if (enable) {
                setCurrentItem(0);
            } else {
                setCurrentItem(getCurrentItem());
            }
        }

        public boolean isEnableLoop() {
            return mEnableLoop;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return mAdapter.isViewFromObject(view, o);
        }

        @Override
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {
            mAdapter.restoreState(bundle, classLoader);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public int getCount() {
            // An empty real adapter gives 0 either way.
            return mEnableLoop ? mAdapter.getCount() * LOOP_RATIO : mAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the position, e.g. 601 with 3 real pages becomes 1; the zero check avoids a
            // division by zero.
            if (mEnableLoop && getRealCount() != 0) {
                position = position % getRealCount();
            }

            Object obj = mAdapter.instantiateItem(container, position);
            ViewPager pager = (ViewPager) container;

            // Finds the child the real adapter just produced and records it under the folded
            // position; if no child matches, nothing is recorded.
            int count = pager.getChildCount();
            for (int i = 0; i < count; ++i){
                View child = pager.getChildAt(i);
                if (isViewFromObject(child, obj)) {
                    mViews.put(position, child);
                    break;
                }
            }
            return obj;
        }

        public int getRealCount() {
            return mAdapter.getCount();
        }

        public PagerAdapter getRealAdapter() {
            return mAdapter;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Folded the same way as in instantiateItem so the real adapter and mViews see the
            // same keys.
            if (mEnableLoop && getRealCount() != 0) {
                position = position % getRealCount();
            }
            mAdapter.destroyItem(container, position, obj);
            mViews.remove(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object){
            if (mEnableLoop && getRealCount() != 0) {
                position = position % getRealCount();
            }
            mAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With looping off, the modulo leaves any in-range position unchanged.
            position = position % getRealCount();
            return mAdapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            position = position % getRealCount();
            return mAdapter.getPageWidth(position);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        /**
         * Observers go to the real adapter; the pager hears of its changes through the wrapper.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            // Notifies the wrapped adapter; its observers, and through the wrapper's own one the
            // pager, see the change once.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each MSG_AUTO_SCROLL advances one page and schedules the next, so a single message keeps a
     * repeating chain alive until stopTimer clears the queue.
     */
    private class TimerHandler implements Handler.Callback {
        public static final int MSG_AUTO_SCROLL = 1;

        /**
         * Stores the interval on the enclosing pager, where startTimer also reads it.
         */
        public TimerHandler(int intervalInMillis) {
            mIntervalInMillis = intervalInMillis;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    scrollToNext();
                    mTimer.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, mIntervalInMillis);
                    break;
                default:
                    // Returning false lets Handler fall back to its own handleMessage for unknown
                    // codes.
                    return false;
            }
            return true;
        }

    }

    public LimitSpeedViewPager(Context context) {
        super(context);
    }

    public LimitSpeedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 请求父控件及祖宗控件不要拦截事件
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 请求父控件及祖宗控件不要拦截事件
        getParent().requestDisallowInterceptTouchEvent(true);
        // 判断当前是否有自动播放
        if(mTimer!=null){

            // A touch pauses auto-scroll from the first down until up or cancel, so the timer
            // never moves the page under the finger; the next advance comes a full interval after
            // release.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN://按下
                    // 停止轮询任务
                    stopTimer();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 开启轮询任务
                    startTimer();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-scroll on attach; the stop on detach clears pending messages so none fire
        // while detached.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Pauses when this view or an ancestor becomes hidden, and resumes when visible again.
        if (visibility != View.VISIBLE) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopTimer();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startTimer();
    }

    /**
     * Intervals of zero or less are ignored and leave any running auto-scroll as it is; otherwise
     * the old handler's queue is cleared before a new handler replaces it, so two chains never run
     * together.
     */
    public void setAutoScroll(int intervalInMillis) {
        if (intervalInMillis <= 0) {
            return;
        }

        if (mTimer != null) {
            stopTimer();
        }

        mTimer = new Handler(new TimerHandler(intervalInMillis));
        startTimer();
    }

    /**
     * With mTimer null, later lifecycle and touch callbacks do nothing until setAutoScroll is
     * called again.
     */
    public void disableAutoScroll() {
        stopTimer();
        mTimer = null;
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter realAdapter = super.getAdapter();
        // Hands back the caller's adapter rather than the internal wrapper whenever an adapter is
        // set.
        return realAdapter != null ? mLoopAdapter.getRealAdapter() : realAdapter;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A new wrapper per adapter; setLoop runs after super.setAdapter so its recount and jump
        // act on the attached wrapper.
        if (adapter != null) {
            mLoopAdapter = new LoopPagerAdapter(adapter);
            super.setAdapter(mLoopAdapter);

            mLoopAdapter.setLoop(mEnableLoop);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * Stored even without an adapter so setAdapter can apply it later.
     */
    public void setLoop(boolean enable) {
        mEnableLoop = enable;
        if (mLoopAdapter == null) {
            return;
        }
        mLoopAdapter.setLoop(enable);
    }

    @Override
    public int getCurrentItem() {
        // Folds the raw index to a real one, e.g. raw 602 with 3 real pages gives 2; with no
        // wrapper or no pages the raw index is returned, avoiding a division by zero.
        if (mLoopAdapter == null || mLoopAdapter.getCount() == 0) {
            return super.getCurrentItem();
        }
        return super.getCurrentItem() % mLoopAdapter.getRealCount();
    }

    @Override
    public void setCurrentItem(int position) {
        // Jumps without animation.
        setCurrentItem(position, false);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        if (mLoopAdapter != null && mLoopAdapter.getCount() != 0 && mLoopAdapter.isEnableLoop()) {
            // Maps a real index into the middle of the looped range: with 3 real pages the count
            // is 1200, so index 1 becomes 600 + 1 = 601, and index 4 also becomes 601.
            position = mLoopAdapter.getCount() / 2 + (position % mLoopAdapter.getRealCount());
        }
        super.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    private void stopTimer() {
        if (mTimer == null) {
            return;
        }

        // A null token removes every pending message and callback of this handler, including the
        // scheduled advance.
        mTimer.removeCallbacksAndMessages(null);
    }

    private void startTimer() {
        if (mTimer == null) {
            return;
        }

        // Clearing first keeps at most one advance pending however often this is called.
        mTimer.removeCallbacksAndMessages(null);
        mTimer.sendEmptyMessageDelayed(TimerHandler.MSG_AUTO_SCROLL, mIntervalInMillis);
    }

    /**
     * Created on the first setScrollSpeed call and reused by later calls.
     */
    private FixedSpeedScroller scroller = null;
    /**
     * 设置滑动的时长
     * @param time 滑动时长
     */
    public void setScrollSpeed(int time){
        if(scroller==null){
            try {
                // Swaps ViewPager's private mScroller field; afterwards scrolls the pager starts
                // through it, including animated setCurrentItem calls and auto-advances, take the
                // fixed duration.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                scroller = new FixedSpeedScroller(getContext());
                scrollerField.set(this, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }
        }

        // Affects only scrolls started after this call.
        scroller.setmDuration(time);
    }


    private void scrollToNext() {
        if (mLoopAdapter == null || mLoopAdapter.getRealCount() <= 0) {
            return;
        }

        // Uses the raw index rather than the folded getCurrentItem so the advance stays within the
        // looped range; from the last position it wraps to 0.
        int nextItem = super.getCurrentItem();
        if (nextItem < mLoopAdapter.getCount() - 1) {
            ++nextItem;
        } else {
            nextItem = 0;
        }

        // Goes through the wrapper's forward to the real adapter, whose observer then refreshes
        // the pager.
        mLoopAdapter.notifyDataSetChanged();
        // Calls the base method directly so this class's setCurrentItem does not re-map the index
        // into the middle.
        super.setCurrentItem(nextItem, true);
    }

    /**
     * Makes each scroll it starts last mDuration milliseconds, 1500 by default, through both
     * startScroll overloads.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }


    @Override
    public void transformPage(View page, float position) {
        // Scale falls linearly from 1 at the centre to MIN_SCALE one page away, e.g. at position
        // -0.5 it is 0.9 + 0.1 * 0.5 = 0.95.
        float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
        // Left-hand pages are scaled for any negative position, so at -2 the factor is 0.8;
        // right-hand pages beyond 1 are not changed here.
        if (position < 0) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else if (position == 0) {
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1.0f) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }

}

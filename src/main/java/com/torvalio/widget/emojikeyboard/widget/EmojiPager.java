/*
 * Maps a flat pager position to a set and a page within it by walking the adapter's sets in order
 * and subtracting each set's page count. Each selected page, and the current item after
 * setAdapter, goes through onPage. onPage compares the found set, by identity, with the one last
 * seen. A different set fires onEmojiSetChanged then playTo; the same set fires playBy with the
 * previous in-set position, which mCurrentPositionInSet holds between calls.
 */
package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.renlario.im.ui.adapter.EmojiPagerAdapter;
import com.renlario.im.vo.emoji.PageSetEntity;

/**
 * Pager of the pages of all emoji sets in an EmojiPagerAdapter; tells its listener which set and
 * which page within the set is shown.
 */
public class EmojiPager extends ViewPager {

    public interface OnEmojiPageChangeListener {
        /**
         * A page of another set is now shown, at position within that set.
         */
        void playTo(int position, PageSetEntity pageSetEntity);

        /**
         * The shown page moved within the same set.
         */
        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);

        void onEmojiSetChanged(PageSetEntity pageSetEntity);
    }

    private EmojiPagerAdapter mAdapter;
    private OnEmojiPageChangeListener mListener;
    private PageSetEntity mCurrentSet;
    private int mCurrentPositionInSet;

    public EmojiPager(Context context) {
        this(context, null);
    }

    public EmojiPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPage(position);
            }
        });
    }

    public void setOnEmojiPageListener(OnEmojiPageChangeListener listener) {
        mListener = listener;
    }

    public void setAdapter(EmojiPagerAdapter adapter) {
        mAdapter = adapter;
        // Clearing the last set makes the first page under a new adapter count as a set change,
        // even when it is the same set object.
        mCurrentSet = null;
        super.setAdapter(adapter);
        // Reports the page shown at once instead of waiting for a page selection.
        if (adapter != null && adapter.getCount() > 0) {
            onPage(getCurrentItem());
        }
    }

    private void onPage(int position) {
        if (mAdapter == null) {
            return;
        }
        for (PageSetEntity set : mAdapter.getPageSetEntityList()) {
            // Example: sets of 3 and 2 pages, position 4: 4 is not below 3, so it becomes 1, which
            // is below 2, giving page 1 of the second set. A position past every set reports
            // nothing.
            if (position < set.getPageCount()) {
                if (set != mCurrentSet) {
                    mCurrentSet = set;
                    mCurrentPositionInSet = position;
                    if (mListener != null) {
                        mListener.onEmojiSetChanged(set);
                        mListener.playTo(position, set);
                    }
                } else {
                    int old = mCurrentPositionInSet;
                    mCurrentPositionInSet = position;
                    if (mListener != null) {
                        mListener.playBy(old, position, set);
                    }
                }
                return;
            }
            position -= set.getPageCount();
        }
    }
}

/*
 * Builds a fixed view tree inside the scroll view: a vertical content layout holding a header
 * layout above a row of two equal-weight vertical columns. fillColumns is the only path that
 * places items. It runs on setAdapter, on every adapter change or invalidation, and after a width
 * change, and each time it empties both columns and adds every item again. mItemViews keeps the
 * last view of each position, which goes back to the adapter as convertView, and is trimmed to the
 * item count.
 */
package com.torvalio.widget.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling grid of two columns of different heights: each item goes to the column that is
 * shortest so far, below any header views. Items are made once per position and handed back to
 * the adapter as convertView when the data changes.
 */
public class StaggeredGridView extends ScrollView {
    private static final int COLUMN_COUNT = 2;

    protected final LinearLayout mContent;
    private final LinearLayout mHeaders;
    private final LinearLayout[] mColumns = new LinearLayout[COLUMN_COUNT];
    /**
     * Index i holds the view the adapter last returned for position i.
     */
    private final List<View> mItemViews = new ArrayList<>();
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content is stretched to at least the scroll view's height when the items are short.
        setFillViewport(true);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mHeaders = new LinearLayout(context);
        mHeaders.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mHeaders, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives each column half of the row.
            row.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mContent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addHeaderView(View v) {
        mHeaders.addView(v);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillColumns();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the refill runs after the current layout pass. A height-only change does not
        // refill, because the column width stays the same.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    fillColumns();
                }
            });
        }
    }

    /**
     * Measures each item at the column width to place it under the shortest column.
     */
    private void fillColumns() {
        for (LinearLayout column : mColumns) {
            column.removeAllViews();
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Before the first layout the width is 0, so columnWidth is 0.
        int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int[] heights = new int[COLUMN_COUNT];
        for (int i = 0; i < count; i++) {
            View old = i < mItemViews.size() ? mItemViews.get(i) : null;
            // The first column is passed as the parent for every item, whichever column the item
            // lands in.
            View v = mAdapter.getView(i, old, mColumns[0]);
            if (i < mItemViews.size()) {
                mItemViews.set(i, v);
            } else {
                mItemViews.add(v);
            }
            // On a tie the lower index wins, so equal columns fill from the left.
            int shortest = 0;
            for (int c = 1; c < COLUMN_COUNT; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            // Example: column heights 300 and 250 with an item measuring 200 send it right, giving
            // 300 and 450. With no width yet, each item counts as 1 px, so items alternate between
            // columns until the refill that follows the resize.
            if (columnWidth > 0) {
                v.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heights[shortest] += v.getMeasuredHeight();
            } else {
                heights[shortest] += 1;
            }
            // addView throws on a view that still has a parent, so any parent left after the
            // columns were emptied is detached first.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mColumns[shortest].addView(v);
        }
        // Drops the views of positions past the new count, so a shorter list keeps none of them
        // for reuse.
        while (mItemViews.size() > count) {
            mItemViews.remove(mItemViews.size() - 1);
        }
    }
}

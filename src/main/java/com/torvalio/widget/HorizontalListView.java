/*
 * Lays out every adapter view at once in a horizontal LinearLayout inside a HorizontalScrollView,
 * reusing views only by position. setAdapter moves the DataSetObserver to the new adapter.
 * setAdapter and every change or invalidation call fillRow, which brings the row in line with the
 * adapter's current data.
 */
package com.torvalio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of all the adapter's views, rebuilt when the data changes.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering stops the old adapter from refilling the row after it has been
            // replaced.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Each child is handed back to getView as its convertView, so adapters can rebind it.
     */
    private void fillRow() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            View v = mAdapter.getView(i, old, mRow);
            // A different view replaces the child at the same index; a convertView that comes back
            // unchanged stays where it is.
            if (v != old) {
                if (old != null) {
                    mRow.removeViewAt(i);
                }
                mRow.addView(v, i);
            }
        }
        // Children past the new count are removed from the end: with 5 children and a count of 3,
        // index 3 is removed twice. A null adapter gives a count of 0 and empties the row.
        while (mRow.getChildCount() > count) {
            mRow.removeViewAt(count);
        }
    }
}

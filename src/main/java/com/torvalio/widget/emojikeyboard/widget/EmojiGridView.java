/*
 * Wraps a GridView that fills this frame, with no vertical scroll bar and columns stretched to
 * share the width. Callers set the column count here and reach the grid itself, for its adapter
 * and listeners, through getRealGridView.
 */
package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * One page of the emoji pager: a plain grid without selector or scrolling bar.
 */
public class EmojiGridView extends FrameLayout {
    private final GridView mGridView;

    public EmojiGridView(Context context) {
        this(context, null);
    }

    public EmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridView = new GridView(context);
        // A transparent selector keeps taps from drawing the default highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getRealGridView() {
        return mGridView;
    }

    public void setNumColumns(int numColumns) {
        mGridView.setNumColumns(numColumns);
    }
}

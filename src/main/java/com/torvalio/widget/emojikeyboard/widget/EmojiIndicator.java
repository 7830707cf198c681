/*
 * Keeps one small dot view per page of the given set and repaints every dot so only the current
 * one is dark. playTo rebuilds the dots when their count differs and sets visibility. playBy only
 * repaints when the count already matches and otherwise falls back to playTo. The child count is
 * the only state kept, so a new set with the same page count reuses the existing dots.
 */
package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.renlario.im.vo.emoji.PageSetEntity;

/**
 * Row of dots for the pages of the current emoji set, the current page's dot dark; hidden for a
 * set of one page.
 */
public class EmojiIndicator extends LinearLayout {
    private final int mDotSize;

    public EmojiIndicator(Context context) {
        this(context, null);
    }

    public EmojiIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Six density-independent pixels, e.g. 18 px at density 3; also the base of every margin.
        mDotSize = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the dots of pageSetEntity with position (within the set) current.
     */
    public void playTo(int position, PageSetEntity pageSetEntity) {
        // A null set counts as zero pages, which removes all dots.
        int count = pageSetEntity == null ? 0 : pageSetEntity.getPageCount();
        if (getChildCount() != count) {
            removeAllViews();
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams lp = new LayoutParams(mDotSize, mDotSize);
                // Half a dot on each side leaves one dot width between neighbours.
                lp.leftMargin = lp.rightMargin = mDotSize / 2;
                lp.topMargin = lp.bottomMargin = mDotSize;
                addView(dot, lp);
            }
        }
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        select(position);
    }

    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        if (pageSetEntity == null || getChildCount() != pageSetEntity.getPageCount()) {
            playTo(newPosition, pageSetEntity);
        } else {
            select(newPosition);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A fresh drawable per dot; a position outside 0..count-1 leaves every dot light.
            dot.setColor(i == position ? Color.parseColor("#888888") : Color.parseColor("#D8D8D8"));
            getChildAt(i).setBackground(dot);
        }
    }
}

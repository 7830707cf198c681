/*
 * Holds one centred text line whose wording follows a three-value state, with a caller-set idle
 * hint replacing the default for the normal state only. Visibility is switched on the text, so a
 * hidden footer keeps its list row but has no height.
 */
package com.torvalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Load-more footer of XListView and XStaggeredGridView: "load more", "loading" or "all loaded";
 * hidden (no height) while loading more is off.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ALL = 2;

    private final TextView mHint;
    private String mNormalText;
    private int mState;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHint = new TextView(context);
        mHint.setGravity(Gravity.CENTER);
        // 14 dp of padding above and below the text, converted to pixels with the screen density.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        mHint.setPadding(0, pad, 0, pad);
        addView(mHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts in the normal state and hidden, so a list shows no footer until loading more is
        // turned on.
        setState(STATE_NORMAL);
        hide();
    }

    public void setState(int state) {
        mState = state;
        // The loading and all-loaded texts are fixed; any other state value shows the idle hint or
        // its default.
        mHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_ALL ? "已全部加载"
                : mNormalText != null ? mNormalText : "查看更多");
    }

    /** The hint shown while idle; null for the default one. */
    public void setNormalText(String text) {
        mNormalText = text;
        // Reapplies the current state, so a new idle hint appears at once if the footer is idle
        // and the loading or all-loaded text stays otherwise.
        setState(mState);
    }

    public void hide() {
        mHint.setVisibility(GONE);
    }

    public void show() {
        mHint.setVisibility(VISIBLE);
    }
}

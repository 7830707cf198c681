/*
 * Shows a hint and an optional last-refresh time inside an inner layout whose height the list sets
 * as the user pulls. The outer header wraps that layout, so the visible strip grows with the pull.
 * The state picks the hint wording, with a caller-set text replacing the default only in the
 * normal state. The trigger height is the pull past which a release starts a refresh.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh header of XListView and XStaggeredGridView: a hint and the last refresh time,
 * shown as far as the user pulls (visible height 0 when idle).
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    /**
     * Inner layout whose layout height is the visible pull height; its contents are bottom-aligned
     * so the texts show first as it opens.
     */
    private final LinearLayout mContent;
    private final TextView mHint;
    private final TextView mTime;
    private String mNormalText;
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        mContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mContent.setPadding(0, 0, 0, pad);
        mHint = new TextView(context);
        mHint.setText("下拉刷新");
        mTime = new TextView(context);
        mTime.setTextColor(Color.GRAY);
        mTime.setTextSize(12);
        // Hidden until a refresh time is set.
        mTime.setVisibility(GONE);
        mContent.addView(mHint);
        mContent.addView(mTime);
        // Height 0 keeps the header collapsed until setVisibleHeight opens it.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * The pull distance past which a release refreshes.
     */
    public int getTriggerHeight() {
        // 60 dp in pixels, for example 180 on a screen of density 3.0.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Clamped at 0, so a pull pushed back up collapses the header and a negative value never
        // becomes MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        lp.height = Math.max(0, height);
        mContent.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height last set in the layout params rather than the measured height, so it
        // is current before the next layout pass.
        return mContent.getLayoutParams().height;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        // Ready and refreshing texts are fixed; any other state value shows the idle hint or its
        // default.
        mHint.setText(state == STATE_READY ? "松开刷新数据" : state == STATE_REFRESHING ? "正在刷新..."
                : mNormalText != null ? mNormalText : "下拉刷新");
    }

    /** The hint shown while not pulled; null for the default one. */
    public void setNormalText(String text) {
        mNormalText = text;
        // Reapplies the current state, so a new hint shows at once only while the header is in the
        // normal state.
        setState(mState);
    }

    public void setRefreshTime(String time) {
        mTime.setText("最后更新: " + time);
        // Once a time is set, the line stays visible; nothing here hides it again.
        mTime.setVisibility(VISIBLE);
    }
}

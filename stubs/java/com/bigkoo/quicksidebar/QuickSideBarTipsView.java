// Stand-in for QuickSideBar's QuickSideBarTipsView (com.bigkoo.quicksidebar): a bubble showing the
// letter being touched, drawn at the height the side bar reports.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickSideBarTipsView extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float centerY = -1;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(0xCC333333);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
    }

    public String getText() {
        return text;
    }

    /** Shows letter; y is where the side bar's letter sits, the bubble is centred on it. */
    public void setText(String letter, int position, float y) {
        text = letter == null ? "" : letter;
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = textPaint.getTextSize();
        float cy = centerY < 0 ? getHeight() / 2f : Math.max(r, Math.min(getHeight() - r, centerY));
        float cx = getWidth() - r * 2;
        canvas.drawCircle(cx, cy, r, bubblePaint);
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

/*
 * Draws the top-left header cell of a table: a black diagonal from the top-left to the
 * bottom-right corner, a vertical line on the right edge, the "日期" label above the diagonal and
 * the "姓名" label below it. init prepares the one shared Paint and measures the text once, and
 * onDraw places everything relative to the view's current size.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.xutils.common.util.DensityUtil;

/**
 * 数据表头首格
 */
public class SlatLineView extends View {
    private Paint   paint;
    private final String DEFAULT_RIGHT="日期";
    private final String DEFAULT_DOWN="姓名";

    private int default_width = 0;
    private int default_hegth =0;


    public SlatLineView(Context context) {
        super(context);
        init();
    }

    public SlatLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlatLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLACK);  //设置成黑色
        paint.setAntiAlias(true); //去除锯齿
        paint.setTextSize(DensityUtil.dip2px(10));  //文字大小

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();  //得到相关参数
        // Height of one text line: ascent is negative, so descent minus ascent is the full line
        // height, rounded up and given 2 px of margin.
        default_hegth =2+(int) Math.ceil(fontMetrics.descent-fontMetrics.ascent); //计算出高度 取大于它的最小整数值 确保文字不会被截断
        // Width of one CJK character, which onDraw uses to keep the right-hand label clear of the
        // edge.
        default_width=(int)paint.measureText("一");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0,0,getWidth(),getHeight(), paint);
        // Drawn at width - 1 because x = width would fall just outside the view's drawable area.
        canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight(),paint);
        // Width left after reserving two characters; e.g. a 120 px view with a 20 px character
        // gives value 80, so the date label starts at x = 66 with its baseline a third of the way
        // down.
        int  value=getWidth()-default_width*2;
        canvas.drawText(DEFAULT_RIGHT,value*5/6,getHeight()/3,paint);   //设置content文字
        // The name label's x reuses height / 3 and its baseline sits at two thirds of the height,
        // placing it below the diagonal.
        canvas.drawText(DEFAULT_DOWN,getHeight()/3,getHeight()*2/3,paint);   //设置content文字
    }
}

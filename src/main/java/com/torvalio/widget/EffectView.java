/*
 * Shows a picture through a single user-set color matrix, with a greyscale preset, and renders the
 * same filtered result into a new bitmap on demand. The matrix starts as identity. It is pushed to
 * the view as a color filter on every change or new bitmap, and buildBitmap reuses it.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

public class EffectView extends MarkAddViewGroup{

    private ColorMatrix myColorMatrix;

    public EffectView(Context context) {
        super(context);
        init();
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        myColorMatrix=new ColorMatrix();
    }

    public void setColorArray(float[] colorArray){
        myColorMatrix.set(colorArray);
        setColorFilter();
    }

    public void grey(){
        // Each output channel gets the same sum 0.3086R + 0.6094G + 0.0820B, whose weights add to
        // 1. White stays white, pure red 255 becomes about 79 in all three channels, and alpha is
        // kept.
        setColorArray(new float[] {
                 0.3086f, 0.6094f, 0.0820f, 0.0f, 0.0f,
                 0.3086f, 0.6094f, 0.0820f, 0.0f, 0.0f,
                 0.3086f, 0.6094f, 0.0820f, 0.0f, 0.0f,
                 0.0f,    0.0f,    0.0f, 1.0f, 0.0f
        });
    }

    /**
     * 加载图片
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setColorFilter();
    }

    public void setColorFilter() {
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(myColorMatrix);
        super.setColorFilter(cf);
    }

    @Override
    public Bitmap buildBitmap() {
        int w = backgroudBm.getWidth(), h = backgroudBm.getHeight();
        Paint paint = new Paint();
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(myColorMatrix);
        paint.setColorFilter(cf);
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(backgroudBm, 0, 0, paint);// 在 0，0坐标开始画入src
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复
        return newb;
    }
}

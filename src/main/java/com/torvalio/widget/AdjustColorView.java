/*
 * Shows a picture through one combined color matrix built from four adjustable parts: brightness
 * offset, contrast scale, hue rotation and saturation. Each setter stores its value and rebuilds
 * its own part. It then resets myColorMatrix to that part and postConcats the other three, so the
 * part just changed is applied first. The result is pushed to the view as a color filter, and
 * buildBitmap reuses it to render a filtered copy of backgroudBm. All parts start as identity
 * matrices, so a fresh view draws the picture unchanged.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

public class AdjustColorView extends MarkAddViewGroup{

    /**
     * Hue-rotation part; the light, contrast and saturation parts are the three matrices declared
     * below it.
     */
    private ColorMatrix colorMatrix;
    private ColorMatrix lightColorMatrix,compareColorMatrix,saturationColorMatrix;
    /**
     * Combined matrix actually applied. Every setter rebuilds it in full, so an array given to
     * setColorArray lasts only until the next setter runs.
     */
    private ColorMatrix myColorMatrix;

    /**
     * Last values passed to the setters, returned by the getters; the defaults match identity
     * matrices.
     */
    private float light = 0.0f;
    private float compare = 1.0f;
    private float color = 0.0f;
    private float saturation = 1.0f;

    public AdjustColorView(Context context) {
        super(context);
        init();
    }

    public AdjustColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        myColorMatrix=new ColorMatrix();
        lightColorMatrix=new ColorMatrix();
        compareColorMatrix=new ColorMatrix();
        saturationColorMatrix=new ColorMatrix();
        colorMatrix=new ColorMatrix();

        // Composing four identity parts leaves myColorMatrix as identity too.
        myColorMatrix.set(saturationColorMatrix);
        myColorMatrix.postConcat(colorMatrix);
        myColorMatrix.postConcat(compareColorMatrix);
        myColorMatrix.postConcat(lightColorMatrix);
    }

    public void setColorArray(float[] colorArray){
        myColorMatrix.set(colorArray);
        setColorFilter();
    }

    public void setLight(float light){
        this.light=light;
        // Adds light to R, G and B, so light 20 turns a red value of 100 into 120; the filter
        // clamps results to 0..255.
        lightColorMatrix.set(new float[]{
                1, 0, 0, 0, light,
                0, 1, 0, 0, light,
                0, 0, 1, 0, light,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        });
        myColorMatrix.set(lightColorMatrix);
        myColorMatrix.postConcat(colorMatrix);
        myColorMatrix.postConcat(compareColorMatrix);
        myColorMatrix.postConcat(saturationColorMatrix);
        setColorFilter();
    }

    public float getLight(){
        return light;
    }

    public void setCompare(float compare){
        this.compare=compare;
        // Scales R, G and B with no offset, so compare 1.5 turns 100 into 150 and 0 makes the
        // picture black; alpha is left as is.
        compareColorMatrix.set(new float[]{
                compare, 0, 0, 0, 0,
                0, compare, 0, 0, 0,
                0, 0, compare, 0, 0,
                0, 0, 0, 1, 0
        });
        myColorMatrix.set(compareColorMatrix);
        myColorMatrix.postConcat(colorMatrix);
        myColorMatrix.postConcat(lightColorMatrix);
        myColorMatrix.postConcat(saturationColorMatrix);
        setColorFilter();
    }

    public float getCompare(){
        return compare;
    }

    /** 设置色相
     * @param value -180-180
     */
    public void setColor(float value){
        // Stores the raw value, so setColor(200) makes getColor report 200 while the rotation used
        // is clamped to 180 degrees.
        this.color=value;
        // Clamps to [-180, 180] degrees and converts to radians, so 90 becomes about 1.571.
        value = (float) (Math.min(180, Math.max(-180, value)) / 180.0f * Math.PI);
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            // Luminance-weighted hue rotation using weights 0.213, 0.715 and 0.072. At 90 degrees
            // cos is 0 and sin is 1, so the first entry is 0.213 - 0.213 = 0.
            colorMatrix.set(new ColorMatrix(new float[]{
                    0.213f + cosVal * 0.787f + sinVal * -0.213f,
                    0.715f + cosVal * -0.715f + sinVal * -0.715f,
                    0.072f + cosVal * -0.072f + sinVal * 0.928f,
                    0, 0,
                    0.213f + cosVal * -0.213f + sinVal * 0.143f,
                    0.715f + cosVal * 0.28500003f + sinVal * 0.140f,
                    0.072f + cosVal * -0.072f + sinVal * -0.283f,
                    0, 0,
                    0.213f + cosVal * -0.213f + sinVal * -0.787f,
                    0.715f + cosVal * -0.715f + sinVal * 0.715f,
                    0.072f + cosVal * 0.928f + sinVal * 0.072f,
                    0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1,}));
            myColorMatrix.set(colorMatrix);
            myColorMatrix.postConcat(compareColorMatrix);
            myColorMatrix.postConcat(lightColorMatrix);
            myColorMatrix.postConcat(saturationColorMatrix);
            setColorFilter();
        } else {
            // A zero rotation uses the identity directly instead of the trig matrix.
            colorMatrix.reset();
            myColorMatrix.set(colorMatrix);
            myColorMatrix.postConcat(compareColorMatrix);
            myColorMatrix.postConcat(lightColorMatrix);
            myColorMatrix.postConcat(saturationColorMatrix);
            setColorFilter();
        }
    }

    public float getColor(){
        return color;
    }

    /**设置饱和度
     * @param saturation 0-2
     */
    public void setSaturation(float saturation){
        this.saturation=saturation;
        // Android's setSaturation gives greyscale at 0 and identity at 1, and values above 1 boost
        // color.
        saturationColorMatrix.setSaturation(saturation);
        myColorMatrix.set(saturationColorMatrix);
        myColorMatrix.postConcat(colorMatrix);
        myColorMatrix.postConcat(compareColorMatrix);
        myColorMatrix.postConcat(lightColorMatrix);
        setColorFilter();
    }

    public float getSaturation(){
        return saturation;
    }

    /**
     * 加载图片
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Reapplies the current filter after the new bitmap is set.
        setColorFilter();
    }

    public void setColorFilter() {
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(myColorMatrix);
        super.setColorFilter(cf);
    }

    @Override
    public Bitmap buildBitmap() {
        // Renders backgroudBm through the combined matrix into a new ARGB_8888 bitmap of the same
        // size, so the saved image matches what the view shows. backgroudBm must be non-null here.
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

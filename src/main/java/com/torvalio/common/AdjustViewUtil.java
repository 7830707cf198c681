/*
 * Scales view sizes, padding and margins by a ratio, converts between dp and px, and reads the
 * screen size in pixels. Size and margin methods change the view's existing LayoutParams in place
 * without calling setLayoutParams or requestLayout, so new values show only on that view's next
 * layout pass. The two size overloads that read the view's own size wait for a global layout,
 * since width and height are zero before the first layout. Their listeners are never removed and
 * recompute from the current size on every later global layout.
 */
package com.torvalio.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;

import com.renlario.im.Logger;

public class AdjustViewUtil {

    /**
     * 根据给定比例缩放显示的View
     */
    public static void adjustViewWidthHeigth(View vw, double ratio, int viewWidth, int viewHeight) {
        LayoutParams layoutParams = vw.getLayoutParams();
        if (layoutParams == null) return;
        // The int cast truncates: 101 at ratio 0.5 gives 50.5, stored as 50.
        layoutParams.height = (int) (viewHeight * ratio);
        layoutParams.width = (int) (viewWidth * ratio);
    }

    public static void adjustViewWidthHeigth(final View vw, final double ratio) {
        final LayoutParams params = vw.getLayoutParams();
        if (params == null) return;
        vw.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                params.height = (int) (vw.getHeight() * ratio);
                params.width = (int) (vw.getWidth() * ratio);
            }
        });
    }

    /**
     * 在原始尺寸基础上，根据固定宽度调整宽高比例
     */
    public static void adjustViewWidthHeigth(final View vw, final int viewWidth, final int viewHeight) {
        final LayoutParams params = vw.getLayoutParams();
        if (params == null) return;
        vw.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Picks the larger of the two factors; e.g. target 300x200 on a 200x100 view gives
                // 1.5 and 2.0, so ratio 2.0 and height 200.
                double viewW = viewWidth * 1.0 / vw.getWidth();
                double viewH = viewHeight * 1.0 / vw.getHeight();
                Logger.i("ss", viewW+":"+viewH);
                double ratio = viewW > viewH ? viewW : viewH;
                params.height = (int) (vw.getHeight() * ratio);
                // Width is always forced to viewWidth while height follows the larger factor, so
                // the aspect ratio holds only when the width factor is the larger one.
                params.width = viewWidth;
            }
        });
    }

    /**
     * 根据给定比例缩放view的padding
     */
    public static void adjustViewPadding(View vw, double ratio, int left, int top, int right, int bottom) {
        // Sets absolute values from the given numbers, whereas the overload below scales the
        // current padding, so calling that one twice applies the ratio twice.
        vw.setPadding((int) (left * ratio), (int) (top * ratio), (int) (right * ratio), (int) (bottom * ratio));
    }

    public static void adjustViewPadding(View vw, double ratio) {
        vw.setPadding((int) (vw.getPaddingLeft() * ratio), (int) (vw.getPaddingTop() * ratio), (int) (vw.getPaddingRight() * ratio), (int) (vw.getPaddingBottom() * ratio));
    }

    /**
     * 设定ratio后手动重新设定ViewMargin
     */
    public static void adjustViewMargin(View vw, double ratio, int left, int top, int right, int bottom) {
        // The cast throws ClassCastException when the parent's params are not MarginLayoutParams;
        // the null check only covers a view that has no params yet.
        MarginLayoutParams layoutParams = (MarginLayoutParams) vw.getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.topMargin = (int) (top * ratio);
        layoutParams.leftMargin = (int) (left * ratio);
        layoutParams.rightMargin = (int) (right * ratio);
        layoutParams.bottomMargin = (int) (bottom * ratio);
    }

    /**
     * 在初始值基础上再次设定ratio
     */

    public static void adjustViewMargin(View vw, double ratio) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) vw.getLayoutParams();
        if (layoutParams == null) return;
        // Scales the current margins, so repeated calls compound: a 10px margin at ratio 1.5
        // becomes 15, then 22.
        layoutParams.topMargin = (int) (layoutParams.topMargin * ratio);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin * ratio);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin * ratio);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * ratio);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp: 31px at density 2.0 gives 15.5 +
        // 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        // applyDimension multiplies by density without rounding; the cast truncates, e.g. 10.5dp
        // at density 1.5 gives 15.75, returned as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 屏幕高度像素
     */
    public static int getScreenHeightPx(Context mContext) {
        // getMetrics on the default display reports the application display area, which may
        // exclude system decorations such as the navigation bar.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 屏幕宽度像素
     */
    public static int getScreenWidthPx(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}

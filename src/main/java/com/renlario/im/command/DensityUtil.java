/*
 * Converts between dp, sp and pixels with the display's density factors, rounding to the nearest
 * int by adding 0.5 before the cast truncates.
 */
package com.renlario.im.command;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtil {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DensityUtil() {
	}

	public static int dip2px(Context context, float dpValue) {
		// At density 1.5, 3dp gives 4.5 plus 0.5, truncated to 5 pixels.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}

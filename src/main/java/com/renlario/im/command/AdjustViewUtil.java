/*
 * Rescales Android views by one factor: size, padding and margins are multiplied by a ratio and
 * truncated to int. Size changes are written straight into the view's existing LayoutParams
 * object. The size overloads that take no design sizes wait for a global layout, because measured
 * width and height are only known then. Padding goes through setPadding, while margins are changed
 * in place on the MarginLayoutParams.
 */
package com.renlario.im.command;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renlario.im.service.Logger;

public class AdjustViewUtil {

	/**
	 * Sets width and height to the design sizes times ratio, e.g. 100 x 40 at 1.5 gives 150 x 60.
	 * A view with no LayoutParams is left unchanged.
	 */
	public static void adjustViewWidthHeigth(final View vw, final double ratio,
			final int width, final int heigth) {
		final ViewGroup.LayoutParams params = vw.getLayoutParams();
		if (null != params) {
			params.height = (int) (heigth * ratio);
			params.width = (int) (width * ratio);
		}
	}

	public static void adjustViewWidthHeigth(final View vw, final double ratio) {
		final ViewGroup.LayoutParams params = vw.getLayoutParams();
		if (null != params) {
			// Waits for layout, since getWidth and getHeight are zero before measuring. The
			// listener removes itself on the first layout pass, so it runs only once.
			vw.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							vw.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							params.height = (int) (vw.getHeight() * ratio);
							params.width = (int) (vw.getWidth() * ratio);
						}
					});
		}
	}

	/**
	 * Fits the view to a target width once it is laid out. The width becomes exactly width, and
	 * the height is scaled by the larger of the two ratios.
	 */
	public static void adjustViewWidthHeigth(final View vw, final int width,
			final int heigth) {
		final ViewGroup.LayoutParams params = vw.getLayoutParams();
		if (null != params) {
			vw.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings({ "unused", "deprecation" })
						@Override
						public void onGlobalLayout() {
							double widthRatio = width * 1.0 / vw.getWidth();
							double heigthRatio = heigth * 1.0 / vw.getHeight();
							Logger.i("ss", widthRatio + ":" + heigthRatio);
							double ratio = widthRatio;
							// Example: measured 200 x 100 with target 400 x 150 gives ratios 2.0
							// and 1.5, so ratio is 2.0, height becomes 200 and width 400.
							if (widthRatio > heigthRatio) {
								ratio = widthRatio;
							} else {
								ratio = heigthRatio;
							}
							params.height = (int) (vw.getHeight() * ratio);
							params.width = width;
						}
					});
		}
	}

	/**
	 * Scales design-time padding values, e.g. left 15 at ratio 1.5 becomes 22, because the cast
	 * truncates 22.5.
	 */
	public static void adjustViewPadding(final View vw, final double ratio,
			final int left, final int top, final int right, final int bottom) {
		vw.setPadding((int) (left * ratio), (int) (top * ratio),
				(int) (right * ratio), (int) (bottom * ratio));
	}

	/**
	 * Scales the padding the view already has, so calling this twice applies the ratio twice.
	 */
	public static void adjustViewPadding(final View vw, final double ratio) {
		vw.setPadding((int) (vw.getPaddingLeft() * ratio),
				(int) (vw.getPaddingTop() * ratio),
				(int) (vw.getPaddingRight() * ratio),
				(int) (vw.getPaddingBottom() * ratio));
	}

	public static void adjustViewMargin(final View vw, final double ratio,
			final int leftMargin, final int topMargin, final int rightMargin,
			final int bottomMargin) {
		// LayoutParams must be a MarginLayoutParams, otherwise the cast throws ClassCastException
		// before the null check runs.
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vw
				.getLayoutParams();
		if (null != params) {
			params.topMargin = (int) (topMargin * ratio);
			params.leftMargin = (int) (leftMargin * ratio);
			params.rightMargin = (int) (rightMargin * ratio);
			params.bottomMargin = (int) (bottomMargin * ratio);
		}
	}

	/**
	 * Multiplies the margins already set, so repeated calls compound the ratio.
	 */
	public static void adjustViewMargin(final View vw, final double ratio) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vw
				.getLayoutParams();
		if (null != params) {
			params.topMargin = (int) (params.topMargin * ratio);
			params.leftMargin = (int) (params.leftMargin * ratio);
			params.rightMargin = (int) (params.rightMargin * ratio);
			params.bottomMargin = (int) (params.bottomMargin * ratio);
		}
	}
}

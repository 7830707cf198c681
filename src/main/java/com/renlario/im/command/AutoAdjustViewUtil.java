/*
 * Scales a view by one ratio that RatioUtil derives from current and target dimensions. Padding
 * and margins change at once, and size changes after the next layout.
 */
package com.renlario.im.command;

import android.view.View;

public class AutoAdjustViewUtil {
	public void autoAdjustViewUtil(View vw, int curWidth, int curHeigth,
			int desWidth, int desHeigth) {
		double ratio =
				RatioUtil.getRatio(curWidth, curHeigth, desWidth, desHeigth);
		AdjustViewUtil.adjustViewPadding(vw, ratio);
		AdjustViewUtil.adjustViewMargin(vw, ratio);
		AdjustViewUtil.adjustViewWidthHeigth(vw, ratio);
	}
}

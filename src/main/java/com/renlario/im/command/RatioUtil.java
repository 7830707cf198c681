package com.renlario.im.command;

/**
 * 屏幕适配比例
 */
public class RatioUtil {

	/**
	 * The scale that fits a design of desWidth x desHeigth into curWidth x curHeigth: the smaller of
	 * the two axis ratios, 1 when a design size is not positive.
	 */
	public static double getRatio(int curWidth, int curHeigth, int desWidth, int desHeigth) {
		if (desWidth <= 0 || desHeigth <= 0) {
			return 1;
		}
		return Math.min((double) curWidth / desWidth, (double) curHeigth / desHeigth);
	}
}

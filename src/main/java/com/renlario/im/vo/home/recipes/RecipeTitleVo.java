/*
 * Pairs an int week value with a descriptive title; weekofyear is 0 and title is null until set.
 */
package com.renlario.im.vo.home.recipes;

/**
 * <p>
 * 食谱标题栏
 */
public class RecipeTitleVo {

	/** 所在星期 */
	private int weekofyear;

	/** 描述性文字 */
	private String title;

	public int getWeekofyear() {
		return weekofyear;
	}

	public void setWeekofyear(int weekofyear) {
		this.weekofyear = weekofyear;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}

/*
 * Pairs a keyword string with an integer count. It can be built empty for setters or filled
 * through the two-argument constructor, and both values are stored and returned unchanged.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class HotKeyVo implements Serializable {

	private static final long serialVersionUID = -3392704688362377458L;
	private String hotKey;
	/**
	 * Stays 0 when the no-argument constructor is used and setNums is never called.
	 */
	private int nums;
	
	public HotKeyVo() {
		super();
	}

	public HotKeyVo(String hotKey, int nums) {
		super();
		this.hotKey = hotKey;
		this.nums = nums;
	}

	public String getHotKey() {
		return hotKey;
	}

	public void setHotKey(String hotKey) {
		this.hotKey = hotKey;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}
	
}

/*
 * Holder of an id string, a value string and an int resource id; the no-argument constructor
 * leaves the strings null and resId 0, while the three-argument one sets all of them.
 */
package com.renlario.im.vo;

public class CompInfoVo {

	private String comp_info_id;
	private String val1;
	private int resId;

	public CompInfoVo() {
		super();
	}

	public CompInfoVo(String comp_info_id, String val1, int resId) {
		super();
		this.comp_info_id = comp_info_id;
		this.val1 = val1;
		this.resId = resId;
	}

	public String getComp_info_id() {
		return comp_info_id;
	}

	public void setComp_info_id(String comp_info_id) {
		this.comp_info_id = comp_info_id;
	}

	public String getVal1() {
		return val1;
	}

	public void setVal1(String val1) {
		this.val1 = val1;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

}

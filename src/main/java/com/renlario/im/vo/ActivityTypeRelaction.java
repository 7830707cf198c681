/*
 * Serializable record of one mark: x and y are floats that stay 0 until set, and typeId, memo and
 * remark are strings. The setters store values without checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * ActivityTypeRelaction: a mark placed on a photo (position as fractions of the view)
 */
public class ActivityTypeRelaction implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No range check is made, so a value outside 0 to 1 is stored as given.
	 */
	private float x;
	private float y;
	private String memo;
	private String typeId;
	private String remark;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

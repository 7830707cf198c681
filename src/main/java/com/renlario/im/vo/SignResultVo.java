/*
 * Serializable result holding content, a type given as an int plus string type_id and type_value,
 * and float coordinates: a point x,y and two corners, top and bottom. Setters store values
 * unchecked, so nothing here checks that the point lies between the corners.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * SignResultVo
 */
public class SignResultVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String type_id;
	/**
	 * A single point, kept apart from the top and bottom corner pairs below.
	 */
	private float x;
	private float y;
	/**
	 * The int type sits beside the String type_id and type_value; none of them is derived from
	 * another here.
	 */
	private int type;
	private String type_value;
	/**
	 * The bottom and top pairs are independent floats. A caller that needs a box must keep them
	 * ordered itself, since nothing here swaps or validates them.
	 */
	private float bottomX;
	private float bottomY;
	private float topX;
	private float topY;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_value() {
		return type_value;
	}

	public void setType_value(String type_value) {
		this.type_value = type_value;
	}

	public float getBottomX() {
		return bottomX;
	}

	public void setBottomX(float bottomX) {
		this.bottomX = bottomX;
	}

	public float getBottomY() {
		return bottomY;
	}

	public void setBottomY(float bottomY) {
		this.bottomY = bottomY;
	}

	public float getTopX() {
		return topX;
	}

	public void setTopX(float topX) {
		this.topX = topX;
	}

	public float getTopY() {
		return topY;
	}

	public void setTopY(float topY) {
		this.topY = topY;
	}

}

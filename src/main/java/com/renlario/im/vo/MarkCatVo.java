package com.renlario.im.vo;

import java.io.Serializable;

/**
 * MarkCatVo: a mark category (flag, place, person) with its icon
 */
public class MarkCatVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int icon;
	private String name;

	public MarkCatVo(int type, int icon, String name) {
		this.type = type;
		this.icon = icon;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

}

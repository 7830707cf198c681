/*
 * Bean for one menu entry. Every field but index is a String that stays null until set; index is a
 * primitive, so an unset one reads 0.
 */
package com.renlario.im.app.vo;

import java.io.Serializable;

/**
 * One menu item: its id, name, icon name and the screen it opens.
 */
public class MenuVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;
	/**
	 * Stored as text; nothing here resolves it to a screen or checks that one exists.
	 */
	private String action;
	/**
	 * Ordering position of the entry; as a primitive it can't mark "unset", which reads the same
	 * as 0.
	 */
	private int index;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}

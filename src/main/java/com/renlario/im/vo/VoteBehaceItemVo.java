/*
 * Holds one checkable item, made of an id and a name with a boolean checked flag, as a
 * Serializable bean.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * VoteBehaceItemVo
 */
public class VoteBehaceItemVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String itemId;
	/**
	 * Exposed as getIsChecked/setIsChecked, so bean tools name the property isChecked; it defaults
	 * to false.
	 */
	private boolean isChecked;
	private String itemName;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}

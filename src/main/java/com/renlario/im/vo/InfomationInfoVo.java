package com.renlario.im.vo;

import java.io.Serializable;

/**
 * InfomationInfoVo
 */
public class InfomationInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeId;
	private String typeUrl;
	private int unread;
	private String typeName;
	private String typeDesc;
	private int typeIcon;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeUrl() {
		return typeUrl;
	}

	public void setTypeUrl(String typeUrl) {
		this.typeUrl = typeUrl;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public int getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(int typeIcon) {
		this.typeIcon = typeIcon;
	}

}

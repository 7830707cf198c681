package com.renlario.im.vo;

import java.io.Serializable;

/**
 * SessionList
 */
public class SessionList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fuid;
	private String id;
	private String lastContent;
	private int notReadNum;
	private String updateTime;
	private String createTime;

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public int getNotReadNum() {
		return notReadNum;
	}

	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}

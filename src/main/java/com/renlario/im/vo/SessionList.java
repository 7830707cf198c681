/*
 * Serializable conversation summary mapped by the afinal @Table annotation to a table named
 * session. It holds a peer id, the last content, an unread count and long create and update times.
 * Setters store values unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * SessionList
 */
@Table(name = "session")
public class SessionList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fuid;
	/**
	 * An int id, the only numeric identifier here; fuid stays a String.
	 */
	private int id;
	private String lastContent;
	/**
	 * Starts at 0; nothing here increments or resets it, so callers own the counting.
	 */
	private int notReadNum;
	/**
	 * Times are longs, unlike the string times of most other value objects in this package.
	 */
	private long updateTime;
	private long createTime;

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}

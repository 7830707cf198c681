/*
 * Maps one row of the friendlist SQLite table through afinal annotations. The row is keyed by uid,
 * stored in the id column, and the friends value and its update time are kept as strings.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "friendlist")
public class FriendListVo implements Serializable {

	@Transient
	private static final long serialVersionUID = -7869646970345728524L;
	@Id(column = "id")
	private String uid;
	private String friends;
	private String updateTime;

	public String getUid() {
		return uid;
	}

	public String getFriends() {
		return friends;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}

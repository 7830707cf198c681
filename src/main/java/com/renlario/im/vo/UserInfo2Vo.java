/*
 * Holds a short user profile (two ids, login, true and nick names, avatar address, level name and
 * an AreaVo) as a Serializable bean with plain getters and setters and no logic of its own.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * UserInfo2Vo
 */
public class UserInfo2Vo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * userId and uid are separate fields with separate accessors, and neither is derived from or
	 * kept in step with the other.
	 */
	private String userId;
	/**
	 * area is held by reference, and getArea returns it as stored, null included.
	 */
	private AreaVo area;
	private String picAddr;
	private String loginName;
	private String trueName;
	private String levelName;
	private String uid;
	private String nickName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public AreaVo getArea() {
		return area;
	}

	public void setArea(AreaVo area) {
		this.area = area;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

}

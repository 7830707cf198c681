/*
 * Serializable privacy record linking a user to the user acted on, with two string type codes that
 * are not checked here.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class ClassContactPrivacyVo implements Serializable{
	/**
	 * 隐私消息
	 */
	private static final long serialVersionUID = 3689231785904525958L;

	private String userId;// 所操作的用户
	private String opid;// 被操作的用户
	/**
	 * type and pritype are separate strings; neither is derived from the other.
	 */
	private String type;

	private String pritype;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOpid() {
		return opid;
	}

	public void setOpid(String opid) {
		this.opid = opid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPritype() {
		return pritype;
	}

	public void setPritype(String pritype) {
		this.pritype = pritype;
	}

}

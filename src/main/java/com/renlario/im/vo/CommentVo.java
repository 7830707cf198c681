/*
 * Serializable record of one comment: its text in comContents, its own id and resId, a loginName,
 * and two user pairs, uid with nickName and opuid with opnickname.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * CommentVo
 */
public class CommentVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String comContents;
	private String nickName;
	private String id;
	private String loginName;
	/**
	 * The op pair is stored apart from uid and nickName. Either pair may be null while the other
	 * is set, since no setter fills both.
	 */
	private String opnickname;
	private String opuid;
	private String resId;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getComContents() {
		return comContents;
	}

	public void setComContents(String comContents) {
		this.comContents = comContents;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getOpnickname() {
		return opnickname;
	}

	public void setOpnickname(String opnickname) {
		this.opnickname = opnickname;
	}

	public String getOpuid() {
		return opuid;
	}

	public void setOpuid(String opuid) {
		this.opuid = opuid;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

}

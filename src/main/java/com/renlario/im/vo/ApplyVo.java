/*
 * Serializable record of one application in which every field, including vcount and createTime, is
 * a string stored exactly as set. Any numeric or date use therefore needs parsing by the caller.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * ApplyVo
 */
public class ApplyVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vcount;
	private String applyId;
	private String uid;
	/**
	 * ischk is kept as a string rather than a boolean, so a test of it has to compare strings.
	 */
	private String ischk;
	private String head;
	private String name;
	/**
	 * createTime here is a plain string, unlike ActivityVo's CreTimeVo wrapper.
	 */
	private String createTime;
	private String phone;

	public String getVcount() {
		return vcount;
	}

	public void setVcount(String vcount) {
		this.vcount = vcount;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIschk() {
		return ischk;
	}

	public void setIschk(String ischk) {
		this.ischk = ischk;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

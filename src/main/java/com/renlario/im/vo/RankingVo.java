/*
 * Serializable entry of a ranked list: an int sort position plus song, user, school and share
 * fields, all stored as strings and set unchecked. Counters are strings, so ordering or arithmetic
 * on them needs parsing first, while sort is already numeric.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * RankingVo
 */
public class RankingVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The one numeric field; it defaults to 0 until setSort is called.
	 */
	private int sort;
	private String picUrl;
	/**
	 * Discussion, praise and audition counts are strings, so "10" sorts before "9" unless a caller
	 * parses them to numbers first.
	 */
	private String discussNum;
	private String praiseNum;
	private String songName;
	private String trueName;
	private String schoolName;
	private String userId;
	private String loginName;
	private String resId;
	private String songUrl;
	private String auditionNum;
	/**
	 * Stored as a String and not a boolean, so callers compare its text.
	 */
	private String isSelf;
	/**
	 * Two separate share strings with no shared logic here; each is set on its own.
	 */
	private String share1;
	private String share2;
	/**
	 * A single String that holds either a uid or a student id, as its name states; userType is
	 * kept beside it.
	 */
	private String uidOrStuId;
	private String userType;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDiscussNum() {
		return discussNum;
	}

	public void setDiscussNum(String discussNum) {
		this.discussNum = discussNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	public String getAuditionNum() {
		return auditionNum;
	}

	public void setAuditionNum(String auditionNum) {
		this.auditionNum = auditionNum;
	}

	public String getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}

	public String getShare1() {
		return share1;
	}

	public void setShare1(String share1) {
		this.share1 = share1;
	}

	public String getShare2() {
		return share2;
	}

	public void setShare2(String share2) {
		this.share2 = share2;
	}

	public String getUidOrStuId() {
		return uidOrStuId;
	}

	public void setUidOrStuId(String uidOrStuId) {
		this.uidOrStuId = uidOrStuId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}

/*
 * Serializable bean with no logic: each field has a plain getter and setter that store values
 * unchecked. Picture URLs and liker login names are plain string lists, and comments are CommentVo
 * objects. Any list may be null until a caller sets it.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of one circle or growth record: its text, pictures, author, likes and comments.
 */
public class RecordDetailVo implements Serializable {

	/**
	 * Fixed at 1 so that serialized copies stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	private String resId;
	private String uid;
	private String name;
	private String headImg;
	private String tip;
	private String type;
	private String val;
	private String updateTime;
	/**
	 * Plain URL strings, unlike the PicVo wrappers used by ParentWarnDetailVo.
	 */
	private List<String> picUrlList;
	/**
	 * A single String, kept apart from the list of login names below; nothing here keeps the two
	 * in agreement.
	 */
	private String comment_like;
	/**
	 * The underscore name carries over to the accessors getComment_loginnameList and
	 * setComment_loginnameList.
	 */
	private List<String> comment_loginnameList;
	/**
	 * Set as a whole list; this class never copies it, so later changes to the list passed in
	 * still show through the getter.
	 */
	private List<CommentVo> listcommentVos;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<String> getPicUrlList() {
		return picUrlList;
	}

	public void setPicUrlList(List<String> picUrlList) {
		this.picUrlList = picUrlList;
	}

	public String getComment_like() {
		return comment_like;
	}

	public void setComment_like(String comment_like) {
		this.comment_like = comment_like;
	}

	public List<String> getComment_loginnameList() {
		return comment_loginnameList;
	}

	public void setComment_loginnameList(List<String> comment_loginnameList) {
		this.comment_loginnameList = comment_loginnameList;
	}

	public List<CommentVo> getListcommentVos() {
		return listcommentVos;
	}

	public void setListcommentVos(List<CommentVo> listcommentVos) {
		this.listcommentVos = listcommentVos;
	}

}

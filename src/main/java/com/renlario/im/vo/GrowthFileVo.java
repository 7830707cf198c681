package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One growth-record item (a photo, video or text of a child or class) with its author, likes and comments.
 */
public class GrowthFileVo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String blId;
	private String sid;
	private String name;
	private String val;
	private String type;
	private String pics;
	private String picUrl;
	private String url;
	private String updateTime;
	private String creater;
	private String studentName;
	private String selectCount;
	private UserInfo2Vo userInfo2Vo;
	private String comment_like;
	private List<String> comment_loginnameList;
	private List<CommentVo> listcommentVos;

	public String getBlId() {
		return blId;
	}

	public void setBlId(String blId) {
		this.blId = blId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(String selectCount) {
		this.selectCount = selectCount;
	}

	public UserInfo2Vo getUserInfo2Vo() {
		return userInfo2Vo;
	}

	public void setUserInfo2Vo(UserInfo2Vo userInfo2Vo) {
		this.userInfo2Vo = userInfo2Vo;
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

	@Override
	public GrowthFileVo clone() {
		try {
			return (GrowthFileVo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}

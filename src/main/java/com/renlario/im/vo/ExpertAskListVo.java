/*
 * Carries one entry of an expert question-and-answer list: the consultation, its latest reply, the
 * comments under it and the like state for the viewing user. Every value that is not a list, ids
 * and times included, is kept as a String. Each setter stores the reference it is given, so the
 * two lists are shared with the caller rather than copied. Nothing here checks or derives a value,
 * and each getter returns exactly what was last set, or null.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

public class ExpertAskListVo implements Serializable{

	private static final long serialVersionUID = 6852245152430858487L;
	
	private String conId;
	private String expertId;
	private String respUserId; // 回复人id
	/**
	 * creTime and respTime are plain strings, so sorting entries by them is textual unless they
	 * are parsed first: compared as text, "9" comes after "10".
	 */
	private String creTime;
	private String respId;
	private String respContent;
	private String name;
	private String description;
	private String ischk;
	private String respTime;
	private String createId;
	private String conStatus; //1有人回复 4你提问的问题被评论
	private String conType;	
	
	// 评论过的 评论信息
	private List<CommentVo> listcommentVos;
	
	private String comment_like;// 是否已经点赞；
	/**
	 * Holds the ids of users who liked the entry; it stays null until set, so callers must check
	 * before iterating it or testing membership.
	 */
	private List<String> comment_loginnameList;// 点击点赞人id集合
	
	private String trueName;//点赞的人的名字；
	
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public List<String> getComment_loginnameList() {
		return comment_loginnameList;
	}
	public void setComment_loginnameList(List<String> comment_loginnameList) {
		this.comment_loginnameList = comment_loginnameList;
	}
	public String getComment_like() {
		return comment_like;
	}
	public void setComment_like(String comment_like) {
		this.comment_like = comment_like;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object. Java
	 * serialization of this object succeeds only if the list and its CommentVo elements are
	 * serializable too.
	 */
	public List<CommentVo> getListcommentVos() {
		return listcommentVos;
	}
	public void setListcommentVos(List<CommentVo> listcommentVos) {
		this.listcommentVos = listcommentVos;
	}
	public String getConType() {
		return conType;
	}
	public void setConType(String conType) {
		this.conType = conType;
	}
	public String getConId() {
		return conId;
	}
	public void setConId(String conId) {
		this.conId = conId;
	}
	public String getExpertId() {
		return expertId;
	}
	public void setExpertId(String expertId) {
		this.expertId = expertId;
	}
	public String getRespUserId() {
		return respUserId;
	}
	public void setRespUserId(String respUserId) {
		this.respUserId = respUserId;
	}
	public String getCreTime() {
		return creTime;
	}
	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}
	public String getRespId() {
		return respId;
	}
	public void setRespId(String respId) {
		this.respId = respId;
	}
	public String getRespContent() {
		return respContent;
	}
	public void setRespContent(String respContent) {
		this.respContent = respContent;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIschk() {
		return ischk;
	}
	public void setIschk(String ischk) {
		this.ischk = ischk;
	}
	public String getRespTime() {
		return respTime;
	}
	public void setRespTime(String respTime) {
		this.respTime = respTime;
	}
	public String getCreateId() {
		return createId;
	}
	public void setCreateId(String createId) {
		this.createId = createId;
	}
	public String getConStatus() {
		return conStatus;
	}
	public void setConStatus(String conStatus) {
		this.conStatus = conStatus;
	}

}

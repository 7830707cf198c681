/*
 * Serializable detail of one warning entry: start and end times and content as strings, the
 * student name, and two nested lists, pictures as PicVo and replies as ReplyVo. Every setter
 * stores its argument unchecked, so either list may be null.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * ParentWarnDetailVo
 */
public class ParentWarnDetailVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String endTime;
	private List<PicVo> picVos;
	private String startTime;
	private String stuName;
	/**
	 * Each ReplyVo can render itself as a colored "name：content" line through toSpannedString.
	 */
	private List<ReplyVo> replyVos;
	private String content;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<PicVo> getPicVos() {
		return picVos;
	}

	public void setPicVos(List<PicVo> picVos) {
		this.picVos = picVos;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public List<ReplyVo> getReplyVos() {
		return replyVos;
	}

	public void setReplyVos(List<ReplyVo> replyVos) {
		this.replyVos = replyVos;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}

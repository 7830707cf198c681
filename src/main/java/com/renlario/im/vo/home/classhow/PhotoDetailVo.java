/*
 * Serializable bundle for one photo's detail: its info record plus the lists of praisers and
 * comments, accessed through plain getters and setters.
 */
package com.renlario.im.vo.home.classhow;

import java.io.Serializable;
import java.util.List;

/** 
 * 此类描述的是：相片详情
 */
public class PhotoDetailVo implements Serializable{
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4990648402480090114L;
	private InfoVo info;
	private List<PraiserListVo> praiserList;
	private List<CommentListVo> commentList;
	
	public InfoVo getInfo() {
		return info;
	}
	public void setInfo(InfoVo info) {
		this.info = info;
	}
	public List<PraiserListVo> getPraiserList() {
		return praiserList;
	}
	public void setPraiserList(List<PraiserListVo> praiserList) {
		this.praiserList = praiserList;
	}
	public List<CommentListVo> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentListVo> commentList) {
		this.commentList = commentList;
	}
}

/*
 * Serializable bundle for one work's comment count, applause count, applause flag and comment
 * list. Counts and the flag are Strings stored as given.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

public class WorkComListVo implements Serializable{

	private static final long serialVersionUID = -6749879682221736108L;
	private String commentNum;
	private String applauseNum;
	private String applauseFlag;
	/**
	 * Serializing this object succeeds only if the list and every WorkCommentVo in it are
	 * serializable too.
	 */
	private List<WorkCommentVo> commentList;

	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getApplauseNum() {
		return applauseNum;
	}
	public void setApplauseNum(String applauseNum) {
		this.applauseNum = applauseNum;
	}
	public String getApplauseFlag() {
		return applauseFlag;
	}
	public void setApplauseFlag(String applauseFlag) {
		this.applauseFlag = applauseFlag;
	}
	public List<WorkCommentVo> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<WorkCommentVo> commentList) {
		// The caller's list reference is kept as is, so later changes to that list show through
		// getCommentList.
		this.commentList = commentList;
	}
	
}

package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a person's friend circle, with the owner's head, name and cover, likes and comments.
 */
public class FriendCircleVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String showid;
	private String uid;
	private String name;
	private String nickName;
	private String head;
	private String background;
	private String val;
	private String type;
	private String url;
	private String cre_time;
	private String comment_like;
	private List<String> comment_loginnameList;
	private List<CommentVo> listcommentVos;

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCre_time() {
		return cre_time;
	}

	public void setCre_time(String cre_time) {
		this.cre_time = cre_time;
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

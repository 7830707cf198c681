/*
 * Pushed-comment record that is both Serializable and mapped by afinal annotations to the sqlite
 * table "pushcomment". @Id makes the String id the key, and @Transient leaves the serialization
 * constant out of the mapping. All getters return fields as stored except getCom_tonickname, which
 * replaces an empty nickname with "***". It also carries a FriendCircleVo reference that is set
 * only through its setter.
 */
package com.renlario.im.vo;

import android.text.TextUtils;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * The table name is given here, so renaming the class does not rename the table.
 */
@Table(name="pushcomment")
public class PushCommentVo implements Serializable{
	/**
	 * The constant is -1L; keep it unchanged so existing serialized data still reads back.
	 */
	@Transient
	private static final long serialVersionUID = -1L;
	/**
	 * The key is a String that callers supply; nothing here generates it.
	 */
	@Id
	private String id;
	private String com_head;//评论用户头像
	private String com_name;//评论用户昵称
	private String type;//推送评论类型，0：老师回复孩子，2：评论友圈，3：评论班级相册，4：评论作业秀
	private String res_id;//资源id（类型记录id）
	private String com_touser;//被评论人id
	private String com_tonickname;//被评论人昵称
	private String com_contents;//所推送的评论内容
	private String com_time;//评论推送时间
	/**
	 * Nothing here fills this from res_id; it is null until setFriendCircleVo is called.
	 */
	private FriendCircleVo friendCircleVo;
	private String isread;//是否已读，0：未读，1：已读
	private String com_user;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCom_user() {
		return com_user;
	}
	public void setCom_user(String com_user) {
		this.com_user = com_user;
	}
	public String getCom_touser() {
		return com_touser;
	}
	public void setCom_touser(String com_touser) {
		this.com_touser = com_touser;
	}
	public String getCom_tonickname() {
		// TextUtils.isEmpty is true for both null and "", so either reads as "***". A string of
		// spaces is returned unchanged, and the field itself still holds the raw value.
		return TextUtils.isEmpty(com_tonickname) ? "***" : com_tonickname;
	}
	public void setCom_tonickname(String com_tonickname) {
		this.com_tonickname = com_tonickname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRes_id() {
		return res_id;
	}
	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}
	public String getCom_contents() {
		return com_contents;
	}
	public void setCom_contents(String com_contents) {
		this.com_contents = com_contents;
	}
	public String getCom_time() {
		return com_time;
	}
	public void setCom_time(String com_time) {
		this.com_time = com_time;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getCom_head() {
		return com_head;
	}
	public void setCom_head(String com_head) {
		this.com_head = com_head;
	}
	public String getCom_name() {
		return com_name;
	}
	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}
	public FriendCircleVo getFriendCircleVo() {
		return friendCircleVo;
	}
	public void setFriendCircleVo(FriendCircleVo friendCircleVo) {
		this.friendCircleVo = friendCircleVo;
	}

	
	
}

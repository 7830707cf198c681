package com.renlario.im.vo;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * FriendVo
 */
@Table(name = "tb_friends")
public class FriendVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String head;
	private String status;
	@Id
	private String uid;
	private String content;
	private String readStatus;

	public FriendVo() {
	}

	/** A friend request: the person, its state text, the message sent and whether it was read. */
	public FriendVo(String uid, String head, String name, String status, String content, String readStatus) {
		this.uid = uid;
		this.head = head;
		this.name = name;
		this.status = status;
		this.content = content;
		this.readStatus = readStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

}

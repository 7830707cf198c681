package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * MessageInfo
 */
@Table(name = "message")
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String sendTime;
	// the chat (user or group) the message was sent to; GroupManager deletes a group's messages by it
	private String toId;
	private int sessionId;
	private String content;
	// 3: text
	private int type;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

}

package com.renlario.im.vo;

import java.io.Serializable;

/**
 * MessageInfo
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String sendTime;
	// the chat (user or group) the message was sent to; GroupManager deletes a group's messages by it
	private String toId;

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

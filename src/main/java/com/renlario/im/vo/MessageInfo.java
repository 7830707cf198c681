package com.renlario.im.vo;

import java.io.Serializable;

/**
 * MessageInfo
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String sendTime;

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

}

package com.renlario.im.vo;

import java.io.Serializable;

/**
 * ReplyVo
 */
public class ReplyVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String replyTime;

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

}

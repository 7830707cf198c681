/*
 * Holds one notice as a time string and an info string, each returned unchanged and null until
 * set.
 */
package com.renlario.im.vo;

public class NoticeVo {
	// 消息时间
	private String noticetime;
	// 消息内容
	private String
	
	noticeinfo;

	public String getNoticeinfo() {
		return noticeinfo;
	}

	public String getNoticetime() {
		return noticetime;
	}

	public void setNoticeinfo(String noticeinfo) {
		this.noticeinfo = noticeinfo;
	}

	public void setNoticetime(String noticetime) {
		this.noticetime = noticetime;
	}

}

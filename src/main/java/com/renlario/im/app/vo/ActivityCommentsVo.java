/*
 * Holds one comment's author head, author name, text and time as Strings, null until set. The
 * fixed serialVersionUID keeps serialized copies readable after compatible field changes.
 */
package com.renlario.im.app.vo;

import java.io.Serializable;

/**
 * ActivityCommentsVo
 */
public class ActivityCommentsVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String contents;
	/**
	 * Time as text; no format is imposed here.
	 */
	private String time;
	private String trueName;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
}

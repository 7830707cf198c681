package com.renlario.im.vo;

import java.io.Serializable;

/**
 * IMuserInfoVo
 */
public class IMuserInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String name;
	private String background;
	private String uid;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}

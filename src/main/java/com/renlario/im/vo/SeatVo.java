/*
 * Serializable trio of strings, type, sid and sname, each with a plain getter and setter.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * SeatVo
 */
public class SeatVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Text, not an enum, so callers compare its value as a string.
	 */
	private String type;
	private String sid;
	private String sname;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

}

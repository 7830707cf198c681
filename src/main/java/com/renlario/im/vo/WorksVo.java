/*
 * Holds one entry with a name, an update time, a type, a URL and a val value, all strings, as a
 * Serializable bean with plain accessors.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * WorksVo
 */
public class WorksVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String updateTime;
	/**
	 * type and val are free-form strings; this class defines no values for them and checks none.
	 */
	private String type;
	private String url;
	private String val;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}

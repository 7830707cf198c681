/*
 * Serializable holder of a single time value, kept as text with no format checked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * CreTimeVo
 */
public class CreTimeVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

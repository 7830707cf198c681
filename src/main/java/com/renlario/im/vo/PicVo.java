/*
 * Serializable holder of one attachment URL string, set and read unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * PicVo
 */
public class PicVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String atachUrl;

	public String getAtachUrl() {
		return atachUrl;
	}

	public void setAtachUrl(String atachUrl) {
		this.atachUrl = atachUrl;
	}

}

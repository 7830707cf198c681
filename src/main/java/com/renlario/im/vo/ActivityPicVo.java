/*
 * Holds a single picture url, furl, one entry of ActivityVo's activityPic list.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * ActivityPicVo
 */
public class ActivityPicVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String furl;

	public String getFurl() {
		return furl;
	}

	public void setFurl(String furl) {
		this.furl = furl;
	}
}

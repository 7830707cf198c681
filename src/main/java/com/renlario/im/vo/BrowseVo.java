/*
 * Holds three strings for one view record, a user name, a head portrait url and logStatedate, with
 * setters that store values unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One person who looked at an item, and when.
 */
public class BrowseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String headPortraitUrl;
	/**
	 * The time is a raw string, so formatting or sorting by it is left to the caller.
	 */
	private String logStatedate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadPortraitUrl() {
		return headPortraitUrl;
	}

	public void setHeadPortraitUrl(String headPortraitUrl) {
		this.headPortraitUrl = headPortraitUrl;
	}

	public String getLogStatedate() {
		return logStatedate;
	}

	public void setLogStatedate(String logStatedate) {
		this.logStatedate = logStatedate;
	}

}

/*
 * Serializable bag of eleven strings: url, content, time, title, titleTime, channel description
 * and picture, id, user name, header URL and address. Each has a plain getter and setter with no
 * checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * TestVo
 */
public class TestVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from headerUrl and channelPic, which hold their own URLs.
	 */
	private String url;
	private String content;
	private String time;
	private String title;
	/**
	 * Separate from time; setting one does not update the other.
	 */
	private String titleTime;
	private String channelDes;
	private String channelPic;
	/**
	 * The only id-like field here. Equality is not overridden, so two objects with the same id are
	 * still different instances.
	 */
	private String id;
	private String userName;
	private String headerUrl;
	private String address;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleTime() {
		return titleTime;
	}

	public void setTitleTime(String titleTime) {
		this.titleTime = titleTime;
	}

	public String getChannelDes() {
		return channelDes;
	}

	public void setChannelDes(String channelDes) {
		this.channelDes = channelDes;
	}

	public String getChannelPic() {
		return channelPic;
	}

	public void setChannelPic(String channelPic) {
		this.channelPic = channelPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}

/*
 * Serializable holder for one song or work entry: resource and sing ids, wk url, content and name,
 * creation time, a name, a count and a user name, plus download state. Accessors store and return
 * values unchanged. The download state is spread over isDown, progressLength and downpoint, and
 * callers keep them consistent. A new instance has isDown 0, length 0 and "0%".
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class SongVo implements Serializable {
	/**
	 * This fixed id must stay the same, or previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1444152289838358909L;
	private String resid;
	private String singId;
	private String wkUrl;
	private String wkContent;
	private String wkName;
	private String creTime;
	/**
	 * There is no initializer, so this starts at Java's default of 0, the same starting value
	 * PicBookVo sets explicitly.
	 */
	private int isDown;
	private String name;
	/**
	 * The count is text, and parsing it is left to callers.
	 */
	private String count;
	private String username;
	private int progressLength = 0;
	/**
	 * This is display text with a percent sign, such as "30%", and it is stored exactly as given.
	 */
	private String downpoint = "0%";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getProgressLength() {
		return progressLength;
	}

	public void setProgressLength(int progressLength) {
		this.progressLength = progressLength;
	}

	public String getDownpoint() {
		return downpoint;
	}

	public void setDownpoint(String downpoint) {
		this.downpoint = downpoint;
	}

	public String getResid() {
		return resid;
	}

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getSingId() {
		return singId;
	}

	public void setSingId(String singId) {
		this.singId = singId;
	}

	public String getWkUrl() {
		return wkUrl;
	}

	public void setWkUrl(String wkUrl) {
		this.wkUrl = wkUrl;
	}

	public String getWkName() {
		return wkName;
	}

	public void setWkName(String wkName) {
		this.wkName = wkName;
	}

	public String getWkContent() {
		return wkContent;
	}

	public void setWkContent(String wkContent) {
		this.wkContent = wkContent;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}
}

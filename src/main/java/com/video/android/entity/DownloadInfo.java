/*
 * Holds one downloadable item's display fields together with its live download state (a progress
 * length, a percent text and a download flag), all through plain getters and setters with no
 * checks.
 */
package com.video.android.entity;

public class DownloadInfo {
	private String name;
	private String songer;
	private String cname;
	private String data_id;// ID
	// 下载用
	private int progressLength = 0;
	private String downloadcount;
	/**
	 * Starts as the text 0%, so a fresh item shows zero percent before any progress is set.
	 */
	private String point = "0%";
	/**
	 * Stays 0 until a caller sets another value; the class gives the flag no meaning of its own.
	 */
	private int isDown = 0;

	public int getProgressLength() {
		return progressLength;
	}

	public void setProgressLength(int progressLength) {
		this.progressLength = progressLength;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSonger() {
		return songer;
	}

	public void setSonger(String songer) {
		this.songer = songer;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDownloadcount() {
		return downloadcount;
	}

	public void setDownloadcount(String downloadcount) {
		this.downloadcount = downloadcount;
	}

}

/*
 * Holds the detail of one science item as a plain bean of title, cover and video URLs, length
 * text, memo and a count, with no logic beyond getters and setters.
 */
package com.renlario.im.vo.teach.science;

public class ScienceDetailVo {
	
	/**
	 * An int here, while ScienceVo keeps scienceId as a String, so moving an id between the two
	 * needs parsing or formatting.
	 */
	private int scienceId;
	private String title;
	private String faceUrl;
	private String videoUrl;
	private String videoLong;
	private String memo;
	private int times;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFaceUrl() {
		return faceUrl;
	}
	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getScienceId() {
		return scienceId;
	}
	public void setScienceId(int scienceId) {
		this.scienceId = scienceId;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getVideoLong() {
		return videoLong;
	}
	public void setVideoLong(String videoLong) {
		this.videoLong = videoLong;
	}
}

/*
 * Carries the summary fields of one science item: title, cover URL, length text and id.
 */
package com.renlario.im.vo.teach.science;

public class ScienceVo {
	
	private String title;
	private String faceUrl;
	private String videoLong;
	/**
	 * Kept as a String, unlike the int scienceId in ScienceDetailVo, so no numeric format is
	 * enforced.
	 */
	private String scienceId;
	
	public String getScienceId() {
		return scienceId;
	}
	public void setScienceId(String scienceId) {
		this.scienceId = scienceId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVideoLong() {
		return videoLong;
	}
	public void setVideoLong(String videoLong) {
		this.videoLong = videoLong;
	}
	public String getFaceUrl() {
		return faceUrl;
	}
	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

}

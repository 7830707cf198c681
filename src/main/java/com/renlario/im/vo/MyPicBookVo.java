package com.renlario.im.vo;

import java.io.Serializable;

/**
 * MyPicBookVo
 */
public class MyPicBookVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int isDown;
	private String id;
	private String paintName;
	private int progressLength;
	private String videoUrl;
	private String downpoint;
	private String imgUrl;
	private int isLetter;
	private int videoType;

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaintName() {
		return paintName;
	}

	public void setPaintName(String paintName) {
		this.paintName = paintName;
	}

	public int getProgressLength() {
		return progressLength;
	}

	public void setProgressLength(int progressLength) {
		this.progressLength = progressLength;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getDownpoint() {
		return downpoint;
	}

	public void setDownpoint(String downpoint) {
		this.downpoint = downpoint;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getIsLetter() {
		return isLetter;
	}

	public void setIsLetter(int isLetter) {
		this.isLetter = isLetter;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

}

/*
 * Serializable record of one class-show work. Most fields are strings (names, cover, picture and
 * video urls, and the applause, comment and share counts), and isDown and progressLength are ints.
 * Getters and setters store and return values as given, with no checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One work of a class show (a painting or a video) with its counts and download state.
 */
public class ClassShowVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and productId are separate fields, and setting one leaves the other unchanged.
	 */
	private String id;
	private String productId;
	private String paintType;
	private String paintName;
	private String coverUrl;
	private String imgUrl;
	private String videoUrl;
	/**
	 * The work carries an image url and a video url side by side, with paintType and videoType as
	 * strings. Nothing here ties which url is filled to either type.
	 */
	private String videoType;
	private String stuName;
	private String tureName;
	private String time;
	/**
	 * These counts are strings, so raising one means parsing it, adding to it and storing the text
	 * back.
	 */
	private String applauseNum;
	private String commentNum;
	private String shareNum;
	private String downpoint;
	/**
	 * isDown and progressLength are the only int fields and read 0 until set. progressLength has
	 * no bound here, so any value is stored as given.
	 */
	private int isDown;
	private int progressLength;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPaintType() {
		return paintType;
	}

	public void setPaintType(String paintType) {
		this.paintType = paintType;
	}

	public String getPaintName() {
		return paintName;
	}

	public void setPaintName(String paintName) {
		this.paintName = paintName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getTureName() {
		return tureName;
	}

	public void setTureName(String tureName) {
		this.tureName = tureName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getApplauseNum() {
		return applauseNum;
	}

	public void setApplauseNum(String applauseNum) {
		this.applauseNum = applauseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getShareNum() {
		return shareNum;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public String getDownpoint() {
		return downpoint;
	}

	public void setDownpoint(String downpoint) {
		this.downpoint = downpoint;
	}

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public int getProgressLength() {
		return progressLength;
	}

	public void setProgressLength(int progressLength) {
		this.progressLength = progressLength;
	}

}

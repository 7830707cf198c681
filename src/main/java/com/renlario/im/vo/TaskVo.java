/*
 * Serializable task record for media work: names, memo, teacher, type and time as strings, two
 * ids, and URLs for a cover, lyrics, pure music, video and an image. Two int fields hold a
 * download flag and a progress length. Setters store values unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * TaskVo
 */
public class TaskVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String taskName;
	/**
	 * An int flag defaulting to 0. Its meaning comes from whoever sets it, since no logic here
	 * reads it.
	 */
	private int isDown;
	private String coverUrl;
	private String memo;
	private String teacherName;
	private String taskType;
	private String time;
	/**
	 * id and taskId are separate fields with no link between them here; setting one leaves the
	 * other unchanged.
	 */
	private String id;
	/**
	 * An int defaulting to 0, while downpoint below is a String. Nothing keeps the two consistent.
	 */
	private int progressLength;
	private String downpoint;
	/**
	 * The lyrics, pure-music, video and image URLs are independent strings, and any of them may be
	 * null.
	 */
	private String lyricsUrl;
	private String pureMusicUrl;
	private String taskId;
	private String videoUrl;
	private String imgUrl;
	/**
	 * Text kept next to videoUrl; nothing here checks it against the URL.
	 */
	private String videoType;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getLyricsUrl() {
		return lyricsUrl;
	}

	public void setLyricsUrl(String lyricsUrl) {
		this.lyricsUrl = lyricsUrl;
	}

	public String getPureMusicUrl() {
		return pureMusicUrl;
	}

	public void setPureMusicUrl(String pureMusicUrl) {
		this.pureMusicUrl = pureMusicUrl;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
}

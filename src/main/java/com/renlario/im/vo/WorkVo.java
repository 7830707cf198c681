/*
 * Serializable holder for one student's homework video: ids, cover and video links, title and
 * format, student and homework ids, playback and download state, and comment, applause and share
 * counts. Counts and flags are Strings, so callers parse them. Download state starts as not
 * downloaded with "0%" and a progress length of 0. Every accessor stores or returns its field
 * unchanged.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class WorkVo implements Serializable {
	/**
	 * This fixed id must stay the same, or previously serialized instances stop deserializing.
	 */
	private static final long serialVersionUID = -4616785967338077074L;
	private String id;// 主键
	private String coverUrl;// path	视频封面地址
	private String paintName;// title	视频名称
	private String videoUrl;// video	视频地址
	/**
	 * This is a String here, while PicBookVo keeps videoType as an int.
	 */
	private String videoType;// video_t	视频格式
	private String stuId;
	private String stuName;
	private String homeWorkId;
	private int progressLength = 0;//播放进度
	private String downpoint = "0%";//下载进度
	private int isDown = 0; //0表示没下载，1表示下载完成或者下载中，2表示失败
	/**
	 * The count is text such as "12", and callers must parse it.
	 */
	private String commentNum;// 被评论次数
	private String applauseNum;// 被点赞次数
	/**
	 * The flag is text; which values mean applauded is not defined here.
	 */
	private String applauseFlag;// 是否已点赞标识
	private String shareNum;// 共享数
	/**
	 * This field name is uppercase; its accessors are getH5 and setH5.
	 */
	private String H5;//int	H5跳转 0:否，1：是
	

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

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getApplauseNum() {
		return applauseNum;
	}

	public void setApplauseNum(String applauseNum) {
		this.applauseNum = applauseNum;
	}

	public String getApplauseFlag() {
		return applauseFlag;
	}

	public void setApplauseFlag(String applauseFlag) {
		this.applauseFlag = applauseFlag;
	}

	public String getShareNum() {
		return shareNum;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public String getH5() {
		return H5;
	}

	public void setH5(String h5) {
		// The parameter is lowercase h5, so the bare name H5 refers to the field and no this.
		// qualifier is needed.
		H5 = h5;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getHomeWorkId() {
		return homeWorkId;
	}

	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPaintName() {
		return paintName;
	}

	public void setPaintName(String paintName) {
		this.paintName = paintName;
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

	/**
	 * The format is stored as given, without checks against known video types.
	 */
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
}

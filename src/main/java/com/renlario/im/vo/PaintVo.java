/*
 * Describes one picture book item (id, play count, name, header image, audio link) together with
 * download progress fields. Every descriptive field is a plain String returned unchanged. The
 * download fields start at zero progress, "0%" and status 0, and are then set and read by whatever
 * tracks the download.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class PaintVo implements Serializable {

	private static final long serialVersionUID = -1L;
	
	private String id;
	private String readNum;// 播放量
	private String paintName;// 绘本名字
	private String topImg;// 绘本顶部图片
	private String audioUrl;// 音频链接

	// 下载时使用的
	private int progressLength=0;// 下载时进度使用的
	/**
	 * Holds a formatted display string such as "0%" rather than a number, so whoever updates
	 * progressLength also has to update this text.
	 */
	private String downpoint="0%";// 下载时的百分比
	private int isDown=0;// 下载状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getPaintName() {
		return paintName;
	}

	public void setPaintName(String paintName) {
		this.paintName = paintName;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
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

	public int getIsDown() {
		return isDown;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}
	
	
}

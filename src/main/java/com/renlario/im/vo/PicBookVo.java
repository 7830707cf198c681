/*
 * Serializable holder for one picture-book media item: a cover image, names, a video link and
 * type, pure-music and lyrics links, a time value and download state. Every accessor stores or
 * returns its field unchanged, and nothing validates or derives values. The download state is
 * spread over progressLength, downpoint and isDown, and callers must keep these three consistent.
 * A new instance reads as not downloaded, with "0%" shown and a length of 0.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class PicBookVo implements Serializable {
    /**
     * This fixed id must stay the same across edits, or previously serialized instances will fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7103211261158536257L;
    private int id;
    private String imgUrl;
    private String nameSpell;
    private String paintName;
    /**
     * This is an int here, while WorkVo keeps its videoType as a String.
     */
    private int videoType;
    private String videoUrl;
    private String time;
    private String pureMusicUrl;
    private String pureMusicType;
    private int progressLength = 0;
    /**
     * The value is display text with a percent sign, not a number; the setter stores any string as
     * given, so callers format it themselves, such as "45%".
     */
    private String downpoint = "0%";//下载进度
    private int isDown = 0; //0表示没下载，1表示下载完成或者下载中，2表示失败
    private int isLetter = 0; //0表示不是字母，1则表示是字母
    private String lyricsUrl;//歌词文件路径

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    /**
     * Any int is accepted, so values outside 0–2 are stored unchanged.
     */
    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }

    public int getIsLetter() {
        return isLetter;
    }

    public void setIsLetter(int isLetter) {
        this.isLetter = isLetter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getPaintName() {
        return paintName;
    }

    public void setPaintName(String paintName) {
        this.paintName = paintName;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPureMusicUrl() {
        return pureMusicUrl;
    }

    public void setPureMusicUrl(String pureMusicUrl) {
        this.pureMusicUrl = pureMusicUrl;
    }

    public String getPureMusicType() {
        return pureMusicType;
    }

    public void setPureMusicType(String pureMusicType) {
        this.pureMusicType = pureMusicType;
    }

	public String getLyricsUrl() {
		return lyricsUrl;
	}

	public void setLyricsUrl(String lyricsUrl) {
		this.lyricsUrl = lyricsUrl;
	}
	
}

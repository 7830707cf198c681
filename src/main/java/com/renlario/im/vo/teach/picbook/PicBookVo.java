/*
 * Carries one picture-book entry between layers as a Java-serializable bean: catalogue data such
 * as image, video, music and lyrics URLs, plus four local download and display fields that start
 * with fixed defaults. Every field is read and written only through its plain getter and setter,
 * with no validation or derived values.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

public class PicBookVo implements Serializable {
    /**
     * Fixed so serialized instances stay readable after compatible field changes; changing it
     * makes earlier streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7103211261158536257L;
    private int id;
    private String imgUrl;
    private String nameSpell;
    private String paintName;
    /**
     * Stored as an int code; no values are checked or interpreted here.
     */
    private int videoType;
    private String videoUrl;
    private String pureMusicUrl;
    private String pureMusicType;
    private String topImgs;
    private String time;
    private String lyricsUrl;

    /**
     * These four fields are the only ones with initializers, so a new instance starts with
     * progress 0, text "0%" and both flags 0, while every other field is null or 0. Java
     * deserialization does not run these initializers, so a stream lacking these fields yields 0
     * and null instead of "0%".
     */
    private int progressLength = 0;
    private String downpoint = "0%";
    private int isDown = 0;
    private int isLetter = 0;

    public String getTopImgs() {
        return topImgs;
    }

    public void setTopImgs(String topImgs) {
        this.topImgs = topImgs;
    }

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

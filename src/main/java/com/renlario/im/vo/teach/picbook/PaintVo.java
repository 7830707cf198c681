/*
 * Describes one picture book work: name, read count, cover and audio addresses as strings, and an
 * audio length in milliseconds. It also carries the download progress fields shared with the other
 * picture book entries. setAudioLen is the only setter that changes its input before storing it.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

public class PaintVo implements Serializable
{
    private static final long serialVersionUID = -4990648402480090114L;

    private String paintName;

    private String readNum;

    private String faceUrl;

    private String audioUrl;

    private String id;

    private long audioLen;  //单位ms，setter传入单位s

    private int isDown = 0;

    private int progressLength=0;

    private String downpoint="0%";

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

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getAudioLen() {
        return audioLen;
    }

    /**
     * Takes seconds and stores milliseconds, so setAudioLen(90) makes getAudioLen return 90000.
     * Passing a getAudioLen result back in multiplies it again, giving 90000000. Inputs above
     * Long.MAX_VALUE / 1000 overflow without any error.
     */
    public void setAudioLen(long audioLen) {
        this.audioLen =  audioLen * 1000L;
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

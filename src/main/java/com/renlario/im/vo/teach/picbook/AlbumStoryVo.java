/*
 * Describes one story in a picture book album: id, name, cover, audio length and video address,
 * all as strings. It also has three fields that track a download: a flag, a length and a
 * percentage text.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

public class AlbumStoryVo implements Serializable
{
    private static final long serialVersionUID = -4990648402480090114L;

    private String id;  //id

    private String paintName;   //绘本名称

    private String paintFace; //封面地址

    /**
     * Unlike the long audioLen in the paint data, this is a plain string. Its setter does no unit
     * conversion, so the value comes back exactly as it was set.
     */
    private String audioLen;

    private String videoUrl; //视频地址

    /**
     * The three download fields start at 0, 0 and "0%", so a new story shows zero progress until
     * setters update them. Each field is set on its own, and nothing keeps progressLength and
     * downpoint in step.
     */
    private int isDown = 0;

    private int progressLength=0;

    private String downpoint="0%";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaintFace() {
        return paintFace;
    }

    public void setPaintFace(String paintFace) {
        this.paintFace = paintFace;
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

    public String getAudioLen() {
        return audioLen;
    }

    public void setAudioLen(String audioLen) {
        this.audioLen = audioLen;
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

/*
 * Holds one video entry's faceUrl, videoUrl, title, desc, id, classId and second, all as Strings,
 * and is Serializable so an instance can be written out whole.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

import java.io.Serializable;

public class InitVo implements Serializable {
    /**
     * Fixed at 1; changing it makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String faceUrl;
    private String videoUrl;
    private String classId;
    private String desc;
    private String id;
    /**
     * second is text, not a number; parse it before any arithmetic and expect null until set.
     */
    private String second;
    private String title;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getClassId() { return classId; }
    public void setClassId(String classId) { this.classId = classId; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSecond() { return second; }
    public void setSecond(String second) { this.second = second; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}

/*
 * Holds one list entry: title, faceUrl, id, pubName, pubTime and second, all Strings with no
 * parsing, so pubTime and second keep whatever text was set. It has a subset of
 * WonderfulDetailVo's fields and lacks its videoUrl, lists and counts.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

public class WdfSecListVo {
    private String faceUrl;
    private String id;
    private String pubName;
    private String pubTime;
    private String second;
    private String title;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPubName() { return pubName; }
    public void setPubName(String pubName) { this.pubName = pubName; }
    public String getPubTime() { return pubTime; }
    public void setPubTime(String pubTime) { this.pubTime = pubTime; }
    public String getSecond() { return second; }
    public void setSecond(String second) { this.second = second; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}

/*
 * Holds one system notification as six strings with no parsing: createTime stays text, and type
 * and url are stored as given. Each getter returns exactly what its setter stored, and null until
 * it is set.
 */
package com.renlario.im.vo.me;

public class SystemNotifyInfoVo {
    private String contents;
    private String topic;
    private String createTime;
    private String faceUrl;
    private String type;
    private String url;

    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}

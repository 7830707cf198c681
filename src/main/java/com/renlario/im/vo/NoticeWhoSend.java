package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class NoticeWhoSend implements Serializable {
    private String contents;
    private String creTime;
    private int infoType;
    private String loginName;
    private String topic;
    private String coverurl;
    private int isNeedReback;
    private String time;
    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
    public String getCreTime() { return creTime; }
    public void setCreTime(String creTime) { this.creTime = creTime; }
    public int getInfoType() { return infoType; }
    public void setInfoType(int infoType) { this.infoType = infoType; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getCoverurl() { return coverurl; }
    public void setCoverurl(String coverurl) { this.coverurl = coverurl; }
    public int getIsNeedReback() { return isNeedReback; }
    public void setIsNeedReback(int isNeedReback) { this.isNeedReback = isNeedReback; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}

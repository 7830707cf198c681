/*
 * Holds one reminder of the list as eight text fields that are set and read one by one. It is
 * Serializable, so it can be written whole. It keeps a short view of a reminder.
 * ParentWarnDetailVo has the same chargedId and type fields and adds the period, the pictures and
 * the replies.
 */
package com.renlario.im.vo.home.parentwarn;

import java.io.Serializable;

/**
 * A parent's reminder (叮嘱) of the list: type, status, who sent it, when, and isRead "1" once
 * read.
 */
public class ParentWarnVo implements Serializable {
    private String chargedId;
    private String type;
    /**
     * Status is text, and its values are not interpreted here.
     */
    private String status;
    private String userName;
    private String headPic;
    private String content;
    private String createTime;
    /**
     * Read state is text: "1".equals(getIsRead()) is true only for "1" and false for null or any
     * other value.
     */
    private String isRead;

    public String getChargedId() {
        return chargedId;
    }

    public void setChargedId(String chargedId) {
        this.chargedId = chargedId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}

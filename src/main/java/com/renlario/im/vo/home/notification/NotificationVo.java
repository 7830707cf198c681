/*
 * Holds one notification of the list as nine text fields that are set and read one by one. The yes
 * or no flags are text rather than booleans, and nothing here converts or checks them.
 */
package com.renlario.im.vo.home.notification;

/**
 * A school notification of the list: flag "1" read, isCreater "1" when the user sent it,
 * isNeedBack "1" when a reply is asked; url is its page.
 */
public class NotificationVo {
    private String infoId;
    private String content;
    private String creater;
    private String createTime;
    /**
     * The read count is text, so it must be parsed before any arithmetic, for example "7" to 7.
     */
    private String readNum;
    /**
     * Flags compare as text: "1".equals(getFlag()) is true only for "1", and it returns false
     * without a NullPointerException when the flag is null.
     */
    private String flag;
    private String isCreater;
    private String isNeedBack;
    /**
     * The page address is stored as given, with no check here.
     */
    private String url;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(String isCreater) {
        this.isCreater = isCreater;
    }

    public String getIsNeedBack() {
        return isNeedBack;
    }

    public void setIsNeedBack(String isNeedBack) {
        this.isNeedBack = isNeedBack;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

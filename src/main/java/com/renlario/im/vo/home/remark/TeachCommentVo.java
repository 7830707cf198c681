/*
 * Holds one teacher's remark as four text fields that are set and read one by one, with no check
 * or conversion.
 */
package com.renlario.im.vo.home.remark;

/**
 * A teacher's remark on a child: topic, text, time and its page.
 */
public class TeachCommentVo {
    private String topic;
    /**
     * The text field is named contents, plural, while other classes here use content, so callers
     * must use getContents and setContents.
     */
    private String contents;
    private String createTime;
    private String url;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

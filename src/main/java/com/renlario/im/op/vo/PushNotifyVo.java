package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received notice push, kept until its notice is opened; infoId is the notice's id, content and
 * createTime are the notice's text and time.
 */
@Table(name = "pushnotifiy")
public class PushNotifyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "infoId", isId = true)
    private String infoId;
    @Column(name = "content")
    private String content;
    @Column(name = "createTime")
    private String createTime;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

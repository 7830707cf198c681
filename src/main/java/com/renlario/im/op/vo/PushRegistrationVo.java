package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A pick-up (registration) push kept until the registration screen is opened; infoId is the push's id, content and
 * createTime are the pick-up's text and time. */
@Table(name = "pushregistration")
public class PushRegistrationVo implements Serializable {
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

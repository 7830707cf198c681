package com.renlario.im.op.vo;

import java.io.Serializable;

/**
 * One system push as it arrives over the message connection (JSON): type is a NotifyType code,
 * content the URL-encoded payload, time the sending time in ms (or s), typeId the id of the item it
 * is about.
 */
public class NotifyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private String typeId;
    private String content;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

/*
 * xUtils table entity with four string columns and notifyId as its primary key; the code holds no
 * logic, so the time format and the type values depend entirely on whoever fills it.
 */
package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received system notice or advert push (content as sent, time "yyyy-MM-dd HH:mm:ss", type the push type), kept until read.
 */
@Table(name = "pushsystemnotify")
public class PushSystemNotifyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "notifyId", isId = true)
    private String notifyId;
    @Column(name = "content")
    private String content;
    /**
     * Time stored as text, not as a date type, so ordering rows by it relies on that fixed-width
     * format sorting as text.
     */
    @Column(name = "time")
    private String time;
    /**
     * Push type kept as a string column, even though NotifyVo holds its type as an int.
     */
    @Column(name = "type")
    private String type;

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

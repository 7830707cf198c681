package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received notice push, kept until its notice is opened; infoId is the notice's id.
 */
@Table(name = "pushnotifiy")
public class PushNotifyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "infoId", isId = true)
    private String infoId;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }
}

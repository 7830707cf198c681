package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A pick-up (registration) push kept until the registration screen is opened; infoId is the push's id. */
@Table(name = "pushregistration")
public class PushRegistrationVo implements Serializable {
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

package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received charge push, kept until the charge list is opened.
 */
@Table(name = "pushcharge")
public class PushChargeVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "id", isId = true)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * xUtils table entity with two string columns: id as the primary key and the id of the school
 * whose recipes the push concerns.
 */
package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received recipe push, kept until the school's week recipes are viewed.
 */
@Table(name = "pushrecipevo")
public class PushRecipeVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "id", isId = true)
    private String id;
    /**
     * School id stored as a plain string column; may be null when unset.
     */
    @Column(name = "schoolId")
    private String schoolId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}

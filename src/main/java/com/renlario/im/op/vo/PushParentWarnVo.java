/*
 * xUtils table entity with three string columns; id is the primary key, and studentId and classId
 * record which child and which class the reminder concerns.
 */
package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received parent reminder push, kept until the reminders of its child or class are read.
 */
@Table(name = "pushparentwarn")
public class PushParentWarnVo implements Serializable {
    /**
     * Fixed serialization version, so serialized forms keep matching while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "id", isId = true)
    private String id;
    /**
     * Child the reminder concerns; may be null when the push names none.
     */
    @Column(name = "studentId")
    private String studentId;
    /**
     * Class the reminder concerns, stored as a plain string column.
     */
    @Column(name = "classId")
    private String classId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}

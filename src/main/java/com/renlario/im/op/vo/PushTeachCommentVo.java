package com.renlario.im.op.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A received teacher's remark push, kept until the remark is read; by comment id, for the child studentInfoId.
 */
@Table(name = "pushteachcomment")
public class PushTeachCommentVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "commentId", isId = true)
    private String commentId;
    @Column(name = "studentInfoId")
    private String studentInfoId;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getStudentInfoId() {
        return studentInfoId;
    }

    public void setStudentInfoId(String studentInfoId) {
        this.studentInfoId = studentInfoId;
    }
}

/*
 * Plain id and name pair for one student, used as an element of the teacher view's handed-in and
 * not-handed-in lists.
 */
package com.renlario.im.module.homework.detail.teacher;

/**
 * A student of the class in a homework's commit lists.
 */
public class HomeworkDetailCommitStudentVo {
    /**
     * Student id kept as a string; either field may be null when unset.
     */
    private String studentId;
    private String studentName;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}

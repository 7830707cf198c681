/*
 * Event carrying a homework id and a student id, both set in the constructor and only read through
 * getters afterwards.
 */
package com.renlario.im.module.homework;

/**
 * 作业提交事件
 */

public class HomeworkCommitEvent {
    private String homeworkId;
    private String studentId;

    public HomeworkCommitEvent(String homeworkId, String studentId) {
        this.homeworkId = homeworkId;
        this.studentId = studentId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getStudentId() {
        return studentId;
    }
}

/*
 * Immutable pair of a homework id and a student id for one removed submission: both are set once
 * in the constructor and only read through the getters.
 */
package com.renlario.im.module.homework;

/**
 * 作业提交被删除事件: the submission of studentId for homeworkId was removed.
 */
public class HomeworkCommitRemovedEvent {
    private String homeworkId;
    private String studentId;

    public HomeworkCommitRemovedEvent(String homeworkId, String studentId) {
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

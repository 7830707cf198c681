/*
 * Event that carries the id of a deleted homework, set once at construction.
 */
package com.renlario.im.module.homework;

/**
 * 作业已删除事件
 */
public class HomeworkRemovedEvent {
    private String homeworkId;

    public HomeworkRemovedEvent(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }
}

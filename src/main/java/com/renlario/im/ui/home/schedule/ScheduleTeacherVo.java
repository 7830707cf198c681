package com.renlario.im.ui.home.schedule;

/**
 * Answer of a class's week schedule for its teacher: the same fields as the editor's answer.
 */
public class ScheduleTeacherVo extends ScheduleAddInfoVo {
}

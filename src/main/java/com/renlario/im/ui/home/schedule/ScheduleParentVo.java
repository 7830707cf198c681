package com.renlario.im.ui.home.schedule;

/**
 * Answer of a student's week schedule for a parent: the same fields as the editor's answer.
 */
public class ScheduleParentVo extends ScheduleAddInfoVo {
}

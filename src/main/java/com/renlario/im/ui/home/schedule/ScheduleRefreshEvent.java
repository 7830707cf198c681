/*
 * Immutable message naming a class id and a year-week; ScheduleParentActivity reloads only when
 * both match the student and week on screen.
 */
package com.renlario.im.ui.home.schedule;

public class ScheduleRefreshEvent {

    private String classId;
    private String yearWeek;

    public ScheduleRefreshEvent(String classId, String yearWeek) {
        this.classId = classId;
        this.yearWeek = yearWeek;
    }

    public String getClassId() {
        return classId;
    }

    public String getYearWeek() {
        return yearWeek;
    }
}

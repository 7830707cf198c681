/*
 * Reply shape for the students' attendance events a teacher sees. It reuses the parent-side
 * AttendanceEventStudentVo, so both screens read one event type, but it carries no shifts.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import com.renlario.im.ui.home.attendancenew.parent.AttendanceEventStudentVo;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the students' attendance events a teacher sees: data.list.
 */
public class AttendanceEventTeacherStudentResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null unless it is filled; a reply without entries may give null rather than an empty
         * list.
         */
        private List<AttendanceEventStudentVo> list;

        public List<AttendanceEventStudentVo> getList() {
            return list;
        }

        public void setList(List<AttendanceEventStudentVo> list) {
            this.list = list;
        }
    }
}


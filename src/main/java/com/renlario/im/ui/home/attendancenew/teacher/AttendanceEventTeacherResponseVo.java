/*
 * Reply shape for one day of a teacher's attendance events: BaseResponseVo's fields plus a data
 * object with the event list and that day's shifts. The shifts use the same AttendanceShiftBean as
 * the student reply.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import com.renlario.im.ui.home.attendancenew.AttendanceShiftBean;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of a teacher's attendance events of a day: data.list and the day's shifts.
 */
public class AttendanceEventTeacherResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<AttendanceEventTeacherVo> list;
        /**
         * Stays null unless the reply or the setter fills it, so check it before reading am or pm.
         */
        private AttendanceShiftBean shifts;

        public List<AttendanceEventTeacherVo> getList() {
            return list;
        }

        public void setList(List<AttendanceEventTeacherVo> list) {
            this.list = list;
        }

        public AttendanceShiftBean getShifts() {
            return shifts;
        }

        public void setShifts(AttendanceShiftBean shifts) {
            this.shifts = shifts;
        }
    }
}

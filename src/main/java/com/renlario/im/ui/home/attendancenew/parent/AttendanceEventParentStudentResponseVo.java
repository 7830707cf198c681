/*
 * Reply shape for one day of a student's attendance events as a parent sees them: BaseResponseVo's
 * fields plus a data object with the event list and that day's morning and afternoon shifts.
 */
package com.renlario.im.ui.home.attendancenew.parent;

import com.renlario.im.ui.home.attendancenew.AttendanceShiftBean;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of a student's attendance events of a day: data.list and the day's shifts.
 */
public class AttendanceEventParentStudentResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<AttendanceEventStudentVo> list;
        /**
         * The day's working hours shown with the events; this stays null unless the reply or the
         * setter fills it.
         */
        private AttendanceShiftBean shifts;

        public List<AttendanceEventStudentVo> getList() {
            return list;
        }

        public void setList(List<AttendanceEventStudentVo> list) {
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

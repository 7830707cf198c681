package com.renlario.im.ui.home.attendancenew.parent;

import com.renlario.im.ui.home.attendancenew.AttendanceCalendarVo;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of a student's attendance calendar of a month: data.list, the days with a status.
 */
public class AttendanceCalendarStudentResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<AttendanceCalendarVo> list;

        public List<AttendanceCalendarVo> getList() {
            return list;
        }

        public void setList(List<AttendanceCalendarVo> list) {
            this.list = list;
        }
    }
}

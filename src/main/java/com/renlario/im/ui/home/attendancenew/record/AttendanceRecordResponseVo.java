/*
 * Reply shape for a class's attendance records: BaseResponseVo's common fields plus data.list,
 * with one AttendanceRecordListVo per student.
 */
package com.renlario.im.ui.home.attendancenew.record;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the attendance records of a class: data.list.
 */
public class AttendanceRecordResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Stays null unless it is filled, so a reply without entries may give null rather than an
         * empty list.
         */
        private List<AttendanceRecordListVo> list;

        public List<AttendanceRecordListVo> getList() {
            return list;
        }

        public void setList(List<AttendanceRecordListVo> list) {
            this.list = list;
        }
    }
}

/*
 * Holds the list of per-teacher monthly attendance statistics as the data payload of a base
 * response.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class AttendanceMonthStatisticTeacherResponseVo extends BaseResponseVo {

    private  List<AttendanceMonthStatisticTeacherVo> data;

    public List<AttendanceMonthStatisticTeacherVo> getData() {
        return data;
    }

    public void setData(List<AttendanceMonthStatisticTeacherVo> data) {
        this.data = data;
    }
}

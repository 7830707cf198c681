/*
 * Response body for the head master's teacher event list, holding the base response fields plus a
 * list of teacher attendance event rows that the fragment parses with fastjson.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherVo;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class AttendanceEventHeadMasterTeacherResponseVo extends BaseResponseVo {

    private List<AttendanceEventTeacherVo> data;

    public List<AttendanceEventTeacherVo> getData() {
        return data;
    }

    public void setData(List<AttendanceEventTeacherVo> data) {
        this.data = data;
    }
}

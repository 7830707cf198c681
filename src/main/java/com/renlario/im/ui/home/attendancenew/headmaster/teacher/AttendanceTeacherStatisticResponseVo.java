/*
 * Response carrying one attendance summary: three integer counts, qj, yd and sd, plus cqRate held
 * as text.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import com.renlario.im.vo.BaseResponseVo;

public class AttendanceTeacherStatisticResponseVo extends BaseResponseVo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int qj;
        private int yd;
        private int sd;
        /**
         * cqRate is stored as a String, so whatever format the response used is kept and this
         * class does no arithmetic on it.
         */
        private String cqRate;

        public String getCqRate() {
            return cqRate;
        }

        public void setCqRate(String cqRate) {
            this.cqRate = cqRate;
        }

        public int getQj() {
            return qj;
        }

        public void setQj(int qj) {
            this.qj = qj;
        }

        public int getYd() {
            return yd;
        }

        public void setYd(int yd) {
            this.yd = yd;
        }

        public int getSd() {
            return sd;
        }

        public void setSd(int sd) {
            this.sd = sd;
        }
    }
}

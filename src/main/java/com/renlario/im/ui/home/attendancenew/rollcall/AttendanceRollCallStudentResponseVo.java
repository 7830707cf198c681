/*
 * Holds the roll-call student response: a data object with a total of three counts and the list of
 * students that the roll-call adapters display.
 */
package com.renlario.im.ui.home.attendancenew.rollcall;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class AttendanceRollCallStudentResponseVo extends BaseResponseVo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Either field stays null if it is never set, so callers reading getTotal or getList should
     * expect null.
     */
    public static class DataBean {
        private TotalBean total;
        private List<AttendanceRollCallStudentVo> list;

        public TotalBean getTotal() {
            return total;
        }

        public void setTotal(TotalBean total) {
            this.total = total;
        }

        public List<AttendanceRollCallStudentVo> getList() {
            return list;
        }

        public void setList(List<AttendanceRollCallStudentVo> list) {
            this.list = list;
        }

        /**
         * Each of the three int counts starts at 0 and stays 0 unless its setter is called.
         */
        public static class TotalBean {
            private int wqd;
            private int yqd;
            private int qj;

            public int getWqd() {
                return wqd;
            }

            public void setWqd(int wqd) {
                this.wqd = wqd;
            }

            public int getQj() {
                return qj;
            }

            public void setQj(int qj) {
                this.qj = qj;
            }

            public int getYqd() {
                return yqd;
            }

            public void setYqd(int yqd) {
                this.yqd = yqd;
            }
        }


    }
}

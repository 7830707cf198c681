/*
 * Holds the response for a teacher's attendance calendar: a BaseResponseVo subclass whose nested
 * DataBean carries one SatisticBean and a list of AttendanceCalendarVo entries. Every field is a
 * plain getter/setter pair with no checks or defaults, so each stays null until set.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import com.renlario.im.ui.home.attendancenew.AttendanceCalendarVo;
import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class AttendanceCalendarTeacherResponseVo extends BaseResponseVo {

    /**
     * Null until setData is called, so callers must check getData before reading its beans.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private SatisticBean satistic;
        /**
         * The setter stores the given list reference as is, so whoever set it and every getter
         * caller share one list; it may be null.
         */
        private List<AttendanceCalendarVo> attCalendar;

        public SatisticBean getSatistic() {
            return satistic;
        }

        public void setSatistic(SatisticBean satistic) {
            this.satistic = satistic;
        }

        public List<AttendanceCalendarVo> getAttCalendar() {
            return attCalendar;
        }

        public void setAttCalendar(List<AttendanceCalendarVo> attCalendar) {
            this.attCalendar = attCalendar;
        }

        /**
         * Five values kept as strings with no parsing or range checks here; each is null until its
         * setter runs.
         */
        public static class SatisticBean {
            private String kg;
            private String dy;
            private String qk;
            private String zt;
            private String cd;

            public String getKg() {
                return kg;
            }

            public void setKg(String kg) {
                this.kg = kg;
            }

            public String getDy() {
                return dy;
            }

            public void setDy(String dy) {
                this.dy = dy;
            }

            public String getQk() {
                return qk;
            }

            public void setQk(String qk) {
                this.qk = qk;
            }

            public String getZt() {
                return zt;
            }

            public void setZt(String zt) {
                this.zt = zt;
            }

            public String getCd() {
                return cd;
            }

            public void setCd(String cd) {
                this.cd = cd;
            }
        }
    }
}

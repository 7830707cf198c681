/*
 * fastjson fills this object from the response body of the class attendance request, adding to the
 * fields of BaseResponseVo. The activity reads only data.list, whose items become the adapter's
 * rows. data.total holds yd and sd as whole numbers for the entire result.
 */
package com.renlario.im.ui.home.attendancenew.classstatistic;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class AttendanceClassStatisticResponseVo extends BaseResponseVo {
    /**
     * The activity treats a null data object the same as an empty list.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private TotalBean total;
        /**
         * One entry per class; this list is what the adapter shows.
         */
        private List<AttendanceClassStatisticListVo> list;

        public TotalBean getTotal() {
            return total;
        }

        public void setTotal(TotalBean total) {
            this.total = total;
        }

        public List<AttendanceClassStatisticListVo> getList() {
            return list;
        }

        public void setList(List<AttendanceClassStatisticListVo> list) {
            this.list = list;
        }

        /**
         * yd and sd stay 0 when the response leaves them out, since they are primitive ints.
         */
        public static class TotalBean {
            private int yd;
            private int sd;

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
}

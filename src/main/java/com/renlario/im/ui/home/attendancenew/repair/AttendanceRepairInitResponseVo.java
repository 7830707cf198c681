package com.renlario.im.ui.home.attendancenew.repair;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer that opens a repair (补卡) request: the day and time to repair, the reason given so far
 * and its pictures (imgUrl, comma separated).
 */
public class AttendanceRepairInitResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String day;
        private String time;
        private String reason;
        private String imgUrl;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}

package com.renlario.im.ui.home.schedule;

import java.util.List;

/**
 * Answer of a class's week schedule for its teacher: the week, its dates, the schedule picture and the
 * day rows.
 */
public class ScheduleTeacherVo extends BaseScheduleVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String yearWeek;
        private String startDate;
        private String endDate;
        private String imgUrl;
        private List<ScheduleListVo> courseDetailList;

        public String getYearWeek() {
            return yearWeek;
        }

        public void setYearWeek(String yearWeek) {
            this.yearWeek = yearWeek;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public List<ScheduleListVo> getCourseDetailList() {
            return courseDetailList;
        }

        public void setCourseDetailList(List<ScheduleListVo> courseDetailList) {
            this.courseDetailList = courseDetailList;
        }
    }
}

/*
 * Wraps the export reply: BaseResponseVo's common fields plus a data object that holds one
 * spreadsheet address.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer of the attendance export: data.excelUrl, the address of the spreadsheet.
 */
public class AttendanceOutputExcelResponseVo extends BaseResponseVo {
    /**
     * Stays null unless it is set, so getData().getExcelUrl() needs a null check first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String excelUrl;

        public String getExcelUrl() {
            return excelUrl;
        }

        public void setExcelUrl(String excelUrl) {
            this.excelUrl = excelUrl;
        }
    }
}

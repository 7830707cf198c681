/*
 * Extends BaseResponseVo; reaching the ScienceDetailVo takes getData().getDate(), and either step
 * returns null until its setter is called.
 */
package com.renlario.im.vo.teach.science;

import com.renlario.im.vo.BaseResponseVo;

/**
 * The science detail answer; the detail sits under data.date.
 */
public class ScienceDetailResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private ScienceDetailVo date;

        public ScienceDetailVo getDate() { return date; }
        public void setDate(ScienceDetailVo date) { this.date = date; }
    }
}

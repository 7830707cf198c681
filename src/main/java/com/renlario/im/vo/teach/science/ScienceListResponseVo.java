/*
 * Extends BaseResponseVo; its DataBean pairs the library's ScienceLibraryDetailVo with its
 * dateList of ScienceVo items, both null until set.
 */
package com.renlario.im.vo.teach.science;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * A science library's detail and its items, under data.
 */
public class ScienceListResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    /**
     * Static nested, so it is built without a ScienceListResponseVo instance and then attached
     * with setData.
     */
    public static class DataBean {
        private ScienceLibraryDetailVo scienceLibraryDetail;
        private List<ScienceVo> dateList;

        public ScienceLibraryDetailVo getScienceLibraryDetail() { return scienceLibraryDetail; }
        public void setScienceLibraryDetail(ScienceLibraryDetailVo scienceLibraryDetail) { this.scienceLibraryDetail = scienceLibraryDetail; }
        public List<ScienceVo> getDateList() { return dateList; }
        public void setDateList(List<ScienceVo> dateList) { this.dateList = dateList; }
    }
}

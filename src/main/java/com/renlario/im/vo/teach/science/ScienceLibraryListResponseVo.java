/*
 * Shapes a library-list response: the status fields inherited from BaseResponseVo plus a data
 * object that holds two lists.
 */
package com.renlario.im.vo.teach.science;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

public class ScienceLibraryListResponseVo  extends BaseResponseVo{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both lists stay null until set, and the getters hand back the stored list itself, so
         * callers modifying it change this response.
         */
        private List<ScienceLibraryVo> dateList;
        private List<ScienceHomeTypeVo> typeList;

        public List<ScienceLibraryVo> getDateList() {
            return dateList;
        }

        public void setDateList(List<ScienceLibraryVo> dateList) {
            this.dateList = dateList;
        }

        public List<ScienceHomeTypeVo> getTypeList() {
            return typeList;
        }

        public void setTypeList(List<ScienceHomeTypeVo> typeList) {
            this.typeList = typeList;
        }


    }
}

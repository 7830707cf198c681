/*
 * Response wrapper adding a single data field to BaseResponseVo; the homework entries sit at
 * data.workList and are null until set.
 */
package com.renlario.im.module.homework.list;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the homework list: data.workList.
 */
public class HomeworkListResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an enclosing response.
     */
    public static class DataBean {
        private List<HomeworkListVo> workList;

        public List<HomeworkListVo> getWorkList() {
            return workList;
        }

        public void setWorkList(List<HomeworkListVo> workList) {
            this.workList = workList;
        }
    }
}

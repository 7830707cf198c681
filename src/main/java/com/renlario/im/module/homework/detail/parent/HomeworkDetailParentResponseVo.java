/*
 * Response wrapper adding a single data field to BaseResponseVo; the parent's homework sits at
 * data.work and is null until set.
 */
package com.renlario.im.module.homework.detail.parent;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer of the parent's homework detail: data.work.
 */
public class HomeworkDetailParentResponseVo extends BaseResponseVo {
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
        private HomeworkDetailParentVo work;

        public HomeworkDetailParentVo getWork() {
            return work;
        }

        public void setWork(HomeworkDetailParentVo work) {
            this.work = work;
        }
    }
}

/*
 * Response wrapper adding a single data field to BaseResponseVo; the teacher's homework sits at
 * data.work and is null until set.
 */
package com.renlario.im.module.homework.detail.teacher;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer of the teacher's homework detail: data.work.
 */
public class HomeworkDetailTeacherResponseVo extends BaseResponseVo {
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
        private HomeworkDetailTeacherVo work;

        public HomeworkDetailTeacherVo getWork() {
            return work;
        }

        public void setWork(HomeworkDetailTeacherVo work) {
            this.work = work;
        }
    }
}

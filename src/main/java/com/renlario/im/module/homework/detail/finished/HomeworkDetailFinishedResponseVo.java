/*
 * Response wrapper whose only field of its own is data, a DataBean holding one answer; data and
 * answer are both null until set.
 */
package com.renlario.im.module.homework.detail.finished;

import com.renlario.im.vo.BaseResponseVo;

/**
 * Answer of a handed-in homework's detail: data.answer.
 */
public class HomeworkDetailFinishedResponseVo extends BaseResponseVo {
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
        private HomeworkDetailFinishedVo answer;

        public HomeworkDetailFinishedVo getAnswer() {
            return answer;
        }

        public void setAnswer(HomeworkDetailFinishedVo answer) {
            this.answer = answer;
        }
    }
}

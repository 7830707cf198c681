/*
 * Response wrapper that adds one field, data, to what BaseResponseVo carries; the list itself sits
 * one level down, at data.commentList.
 */
package com.renlario.im.module.homework.detail.finished;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the comment list of a handed-in homework: data.commentList.
 */
public class HomeworkDetailFinishedCommentListResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an enclosing response; commentList stays null
     * until set.
     */
    public static class DataBean {
        private List<HomeworkDetailFinishedCommentListVo> commentList;

        public List<HomeworkDetailFinishedCommentListVo> getCommentList() {
            return commentList;
        }

        public void setCommentList(List<HomeworkDetailFinishedCommentListVo> commentList) {
            this.commentList = commentList;
        }
    }
}


/*
 * Extends BaseResponseVo with a data field whose DataBean holds the list of
 * ScienceDetailCommentVo; both data and the list are null until set.
 */
package com.renlario.im.vo.teach.science;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * A page of comments on a science item, under data.commentList.
 */
public class ScienceDetailCommentListResponseVo extends BaseResponseVo {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    /**
     * Static nested, so it can be built without an outer instance and attached with setData; check
     * getCommentList for null before iterating.
     */
    public static class DataBean {
        private List<ScienceDetailCommentVo> commentList;

        public List<ScienceDetailCommentVo> getCommentList() { return commentList; }
        public void setCommentList(List<ScienceDetailCommentVo> commentList) { this.commentList = commentList; }
    }
}

/*
 * Carries the questionnaire list answer: the fields of BaseResponseVo plus data, which is the list
 * itself rather than an object that wraps it.
 */
package com.renlario.im.vo.home.questionnaire;

import com.renlario.im.vo.BaseResponseVo;

import java.util.List;

/**
 * Answer of the questionnaire list: data.
 */
public class QuestionnaireListResponseVo extends BaseResponseVo {
    private List<QuestionnaireListVo> data;

    public List<QuestionnaireListVo> getData() {
        return data;
    }

    public void setData(List<QuestionnaireListVo> data) {
        this.data = data;
    }
}

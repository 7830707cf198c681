/*
 * Holds one questionnaire as four text fields that are set and read one by one, with no check or
 * conversion.
 */
package com.renlario.im.vo.home.questionnaire;

/**
 * A questionnaire: title, time, its page and the address to share.
 */
public class QuestionnaireListVo {
    private String title;
    /**
     * The time is text in the form it arrives.
     */
    private String creTime;
    private String questionDetailUrl;
    /**
     * The share address is kept apart from questionDetailUrl, so the two may differ; each is
     * stored as given.
     */
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreTime() {
        return creTime;
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }

    public String getQuestionDetailUrl() {
        return questionDetailUrl;
    }

    public void setQuestionDetailUrl(String questionDetailUrl) {
        this.questionDetailUrl = questionDetailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}

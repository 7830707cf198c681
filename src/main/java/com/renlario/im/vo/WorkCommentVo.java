/*
 * Holds one comment as strings: the writer's nick name, user id and head image URL, a second nick
 * name in answerNickName, the text and a time, with one-line accessors.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class WorkCommentVo implements Serializable {
    private String nickName;
    /**
     * answerNickName is separate from nickName, and nothing else here links this comment to
     * another one.
     */
    private String answerNickName;
    private String content;
    /**
     * time is a plain string; no parsing or format is applied in this class.
     */
    private String time;
    private String userHeadUrl;
    private String userId;
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAnswerNickName() { return answerNickName; }
    public void setAnswerNickName(String answerNickName) { this.answerNickName = answerNickName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUserHeadUrl() { return userHeadUrl; }
    public void setUserHeadUrl(String userHeadUrl) { this.userHeadUrl = userHeadUrl; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}

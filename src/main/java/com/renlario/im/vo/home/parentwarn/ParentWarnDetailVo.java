/*
 * Holds one reminder's detail as six text fields plus two lists, the pictures and the replies.
 * Each field and list is set and read as a whole. The class is Serializable, so an instance can be
 * written whole.
 */
package com.renlario.im.vo.home.parentwarn;

import java.io.Serializable;
import java.util.List;

/**
 * A parent's reminder (叮嘱) in detail: type (1 medicine, 2 other, 3 leave, 4 sick leave), for whom,
 * the period, the text, its pictures and the teachers' replies.
 */
public class ParentWarnDetailVo implements Serializable {
    private String chargedId;
    /**
     * The type is text, so the codes above match as strings, for example "3".equals(getType()),
     * not as numbers.
     */
    private String type;
    private String userName;
    /**
     * The period bounds are text in the form they arrive; nothing here parses them or checks their
     * order.
     */
    private String startTime;
    private String endTime;
    private String content;
    private List<ParentWarnPicVo> pics;
    /**
     * Each reply can render itself through ReplyVo.toSpannedString. The list is null until set, so
     * check it before looping.
     */
    private List<ReplyVo> replyList;

    public String getChargedId() {
        return chargedId;
    }

    public void setChargedId(String chargedId) {
        this.chargedId = chargedId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ParentWarnPicVo> getPics() {
        return pics;
    }

    public void setPics(List<ParentWarnPicVo> pics) {
        this.pics = pics;
    }

    public List<ReplyVo> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyVo> replyList) {
        this.replyList = replyList;
    }
}

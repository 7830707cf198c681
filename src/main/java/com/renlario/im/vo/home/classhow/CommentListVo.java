/*
 * Carries one comment as five text fields behind getters and setters. It implements Serializable,
 * so it can be written whole with standard Java serialization; no method validates a value.
 */
package com.renlario.im.vo.home.classhow;

import java.io.Serializable;

/**
 * A comment on a class photo: its author (openId, nickName), the one replied to (comNickName) and
 * the text.
 */
public class CommentListVo implements Serializable {
    private String id;
    private String openId;
    private String nickName;
    /**
     * Only a nickname is kept for the one replied to, not an id, and it is null until set.
     */
    private String comNickName;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getComNickName() {
        return comNickName;
    }

    public void setComNickName(String comNickName) {
        this.comNickName = comNickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

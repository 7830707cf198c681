/*
 * Holds one comment: the author's nickName and openId, the content, and for a reply the replied-to
 * author in comNickName and comOpenId. Unlike ScienceDetailCommentVo it has no isReply, so callers
 * decide from comNickName or comOpenId themselves, both null until set.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

public class WonderfulCommentVo {
    private String id;
    private String nickName;
    private String openId;
    private String comNickName;
    private String comOpenId;
    private String content;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getComNickName() { return comNickName; }
    public void setComNickName(String comNickName) { this.comNickName = comNickName; }
    public String getComOpenId() { return comOpenId; }
    public void setComOpenId(String comOpenId) { this.comOpenId = comOpenId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}

/*
 * Holds one comment on a science item: its author (userId, userName, userPic), its content and
 * time, and for a reply the replied-to author in comNickName and comUserId. isReply looks only at
 * comNickName, so a comment with comUserId set but comNickName null or "" still counts as
 * top-level; comNickName "x" gives true.
 */
package com.renlario.im.vo.teach.science;

public class ScienceDetailCommentVo {
    private String comNickName;
    private String userId;
    private String userName;
    private String commentId;
    private String content;
    private String time;
    private String userPic;
    private String comUserId;
    /**
     * commId and commentId are separate fields, and nothing here links or checks one against the
     * other.
     */
    private String commId;

    public String getComNickName() { return comNickName; }
    public void setComNickName(String comNickName) { this.comNickName = comNickName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUserPic() { return userPic; }
    public void setUserPic(String userPic) { this.userPic = userPic; }

    /** A reply to another comment names that comment's author. */
    public boolean isReply() { return comNickName != null && comNickName.length() > 0; }
    public String getComUserId() { return comUserId; }
    public void setComUserId(String comUserId) { this.comUserId = comUserId; }
    public String getCommId() { return commId; }
    public void setCommId(String commId) { this.commId = commId; }
}

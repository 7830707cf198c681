/*
 * Holds one live-room list entry as a plain bean with the same text fields as BannerVo but no
 * resId or type, and it is Serializable so an instance can be written out whole.
 */
package com.renlario.im.vo.teach.live;

import java.io.Serializable;

public class LivingListVo implements Serializable {
    /**
     * Fixed at 1; changing it makes copies serialized under the old value fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String attendeeJoinUrl;
    private String memo;
    private String picUrl;
    private String title;
    private String livingRoomId;
    private String shareUrl;

    public String getAttendeeJoinUrl() { return attendeeJoinUrl; }
    public void setAttendeeJoinUrl(String attendeeJoinUrl) { this.attendeeJoinUrl = attendeeJoinUrl; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLivingRoomId() { return livingRoomId; }
    public void setLivingRoomId(String livingRoomId) { this.livingRoomId = livingRoomId; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}

/*
 * Holds one banner's fields as a plain mutable bean: each field is reached only through its getter
 * and setter, with no checks, so any value, null included, is stored exactly as given.
 */
package com.renlario.im.vo.teach.live;

public class BannerVo {
    private String attendeeJoinUrl;
    private String picUrl;
    private String livingRoomId;
    private String memo;
    /**
     * resId is the only number here and reads 0 until setResId is called, while every String field
     * reads null until set.
     */
    private int resId;
    private String shareUrl;
    private String title;
    private String type;

    public String getAttendeeJoinUrl() { return attendeeJoinUrl; }
    public void setAttendeeJoinUrl(String attendeeJoinUrl) { this.attendeeJoinUrl = attendeeJoinUrl; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public String getLivingRoomId() { return livingRoomId; }
    public void setLivingRoomId(String livingRoomId) { this.livingRoomId = livingRoomId; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}

/*
 * Holds one video image URL string, which is null until setVideoImgUrl is called.
 */
package com.renlario.im.vo.teach.diy;

public class DiyMemoVo {
    private String videoImgUrl;

    public String getVideoImgUrl() { return videoImgUrl; }
    public void setVideoImgUrl(String videoImgUrl) { this.videoImgUrl = videoImgUrl; }
}

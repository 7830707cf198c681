/*
 * Holds one host article as plain text fields filled through setters and read back through
 * getters. No method checks or converts a value, so every field stays null until its setter runs.
 */
package com.renlario.im.vo.home;

/**
 * An article of the host (school) list: title, digest, cover, publish time and the page it opens.
 */
public class HostInfoVo {
    private String id;
    private String title;
    private String digest;
    private String coverUrl;
    /**
     * Held as text in whatever form it arrives; nothing here parses it into a date.
     */
    private String pubTime;
    /**
     * The field, the getter and the setter all use the spelling redictUrl, so callers must use
     * that name.
     */
    private String redictUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getRedictUrl() {
        return redictUrl;
    }

    public void setRedictUrl(String redictUrl) {
        this.redictUrl = redictUrl;
    }
}

/*
 * Serializable holder for one attachment's name, url and type code, with two helpers that test the
 * code instead of callers comparing strings.
 */
package com.renlario.im.module.homework.detail;

import java.io.Serializable;

/**
 * An attachment of a homework. type: "1" picture, "2" audio, "3" video.
 */
public class HomeworkFileVo implements Serializable {
    private String name;
    private String url;
    private String type;

    /**
     * The literal sits on the left, so a null type gives false instead of throwing; a picture
     * ("1") is neither audio nor video.
     */
    public boolean isAudio() {
        return "2".equals(type);
    }

    public boolean isVideo() {
        return "3".equals(type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

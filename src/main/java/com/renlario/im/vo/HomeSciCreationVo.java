package com.renlario.im.vo;

import java.io.Serializable;

/**
 * A science creation shown on the home page: its id and cover picture.
 */
public class HomeSciCreationVo implements Serializable {
    private String id;
    private String faceUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}

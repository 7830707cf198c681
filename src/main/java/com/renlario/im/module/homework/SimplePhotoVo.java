package com.renlario.im.module.homework;

import java.io.Serializable;

/**
 * A picture of a homework (or a repair request): url is a web address, or a file path when local.
 */
public class SimplePhotoVo implements Serializable {
    private String name;
    private String url;
    private boolean local;

    public SimplePhotoVo() {
    }

    public SimplePhotoVo(boolean local) {
        this.local = local;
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

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}

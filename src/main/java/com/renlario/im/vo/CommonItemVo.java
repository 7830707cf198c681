package com.renlario.im.vo;

import java.io.Serializable;

/**
 * A selectable item of a plain list: an id and the title shown for it.
 */
public class CommonItemVo implements Serializable {
    private String id;
    private String title;

    public CommonItemVo() {
    }

    public CommonItemVo(String id, String title) {
        this.id = id;
        this.title = title;
    }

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
}

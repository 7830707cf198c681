package com.renlario.im.vo.home.remark;

import java.io.Serializable;

/**
 * A remark model (a badge or a text pattern): its picture url and text.
 */
public class ModelVo implements Serializable {
    private String url;
    private String modelDesc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModelDesc() {
        return modelDesc;
    }

    public void setModelDesc(String modelDesc) {
        this.modelDesc = modelDesc;
    }
}

/*
 * Pairs a text content string with an image URL, both stored and returned unchanged and null until
 * set.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;

public class ContentVo implements Serializable{
    private static final long serialVersionUID = -1L;

    private String content;
    private String imagUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagUrl() {
        return imagUrl;
    }

    public void setImagUrl(String imagUrl) {
        this.imagUrl = imagUrl;
    }
}

package com.renlario.im.vo;

import java.io.Serializable;

/**
 * A story (audio) offered on the home page: attachUrl is the audio, resDesc its description page.
 */
public class StoryVo implements Serializable {
    private String id;
    private String title;
    private String attachUrl;
    private String resDesc;

    /**
     * Stories are the same when their ids are: the player hands back copies of the home list's.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StoryVo && id != null && id.equals(((StoryVo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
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

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getResDesc() {
        return resDesc;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }
}

/*
 * Groups the content for a top area: a URL for the scrolling top message, plus lists of top
 * messages, stories, picture books and science library items. Every list is stored and returned by
 * reference with no copy and no empty default. An absent list stays null, and changes made through
 * a returned list change this object's content.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

public class TopContentVo implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 顶部滚动消息地址
     */
    private String ddmsgTopUrl;
    /**
     * Like the other lists, this one is null until set, so callers must check before iterating.
     */
    private List<MsgTopVo> ddmsgTop;
    private List<StoryVo> storyList;
    private List<PaintVo> paintList;
    private List<HomeSciCreationVo> scienceLibraryList;

    public String getDdmsgTopUrl() {
        return ddmsgTopUrl;
    }

    public void setDdmsgTopUrl(String ddmsgTopUrl) {
        this.ddmsgTopUrl = ddmsgTopUrl;
    }

    public List<MsgTopVo> getDdmsgTop() {
        return ddmsgTop;
    }

    public void setDdmsgTop(List<MsgTopVo> ddmsgTop) {
        this.ddmsgTop = ddmsgTop;
    }

    public List<StoryVo> getStoryList() {
        return storyList;
    }

    public void setStoryList(List<StoryVo> storyList) {
        this.storyList = storyList;
    }

    public List<PaintVo> getPaintList() {
        return paintList;
    }

    public void setPaintList(List<PaintVo> paintList) {
        this.paintList = paintList;
    }

    public List<HomeSciCreationVo> getScienceLibraryList() {
        return scienceLibraryList;
    }

    public void setScienceLibraryList(List<HomeSciCreationVo> scienceLibraryList) {
        this.scienceLibraryList = scienceLibraryList;
    }

}

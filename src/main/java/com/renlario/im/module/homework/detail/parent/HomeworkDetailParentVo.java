/*
 * Mutable bean for a homework in the parent's view: content, publisher, time, pictures and
 * attachments as strings and lists, plus one boolean flag; all reference fields may be null
 * because no setter checks its input.
 */
package com.renlario.im.module.homework.detail.parent;

import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkFileVo;

import java.util.List;

/**
 * A homework as a parent sees it; homeworkCommit tells whether the child handed it in.
 */
public class HomeworkDetailParentVo {
    private String workContent;
    private String createName;
    private String createTime;
    private List<SimplePhotoVo> imgList;
    /**
     * Attachments; the setter keeps the given list itself rather than a copy.
     */
    private List<HomeworkFileVo> fileList;
    /**
     * A primitive, so it defaults to false: a homework whose flag was never set reads as not
     * handed in.
     */
    private boolean homeworkCommit;

    public boolean isHomeworkCommit() {
        return homeworkCommit;
    }

    /**
     * Writes the same field as setHomeworkCommitState; either setter has the same effect.
     */
    public void setHomeworkCommit(boolean homeworkCommit) {
        this.homeworkCommit = homeworkCommit;
    }

    /**
     * Second setter for homeworkCommit, identical to setHomeworkCommit; if one changes, the other
     * must change too, or the two will disagree.
     */
    public void setHomeworkCommitState(boolean homeworkCommit) {
        this.homeworkCommit = homeworkCommit;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<SimplePhotoVo> getImgList() {
        return imgList;
    }

    public void setImgList(List<SimplePhotoVo> imgList) {
        this.imgList = imgList;
    }

    public List<HomeworkFileVo> getFileList() {
        return fileList;
    }

    public void setFileList(List<HomeworkFileVo> fileList) {
        this.fileList = fileList;
    }
}

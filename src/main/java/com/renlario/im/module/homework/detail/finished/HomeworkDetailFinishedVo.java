/*
 * Mutable bean for one handed-in answer, with no logic beyond its accessors; no setter checks
 * input, so every field, both lists included, may be null and must be checked before use.
 */
package com.renlario.im.module.homework.detail.finished;

import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkFileVo;

import java.util.List;

/**
 * A handed-in homework (the answer): who wrote it, when, its text, pictures and attachments.
 */
public class HomeworkDetailFinishedVo {
    /**
     * Identifies this answer itself and is kept as a string.
     */
    private String answerId;
    private String workContent;
    private String createName;
    /**
     * Creation time, kept as an unparsed string exactly as it was set.
     */
    private String createTime;
    /**
     * Pictures as SimplePhotoVo; the setter stores the given list by reference.
     */
    private List<SimplePhotoVo> imgList;
    /**
     * Attachments as HomeworkFileVo, whose isAudio and isVideo tell the kinds apart; stored by
     * reference like imgList.
     */
    private List<HomeworkFileVo> fileList;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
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

/*
 * Mutable bean for one entry of the homework list, a lighter form of the teacher view: it holds
 * the two counts and the pictures but neither the attachments nor the student lists. Fields are
 * read and written only through accessors, with no checks.
 */
package com.renlario.im.module.homework.list;

import com.renlario.im.module.homework.SimplePhotoVo;

import java.util.List;

/**
 * A homework of the list: its publisher, content, pictures and how many students handed it in.
 */
public class HomeworkListVo {
    private String workId;
    private String workContent;
    private String createName;
    /**
     * Creation time kept as a string; nothing here parses it.
     */
    private String createTime;
    /**
     * Primitive, so an entry whose count was never set reads as 0 rather than null.
     */
    private int hasPaidStudentNum;
    /**
     * Count of students who have not handed it in; also defaults to 0.
     */
    private int notPaidStudentNum;
    /**
     * Pictures; the setter stores the list by reference, and the field is null when unset.
     */
    private List<SimplePhotoVo> imgList;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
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

    public int getHasPaidStudentNum() {
        return hasPaidStudentNum;
    }

    public void setHasPaidStudentNum(int hasPaidStudentNum) {
        this.hasPaidStudentNum = hasPaidStudentNum;
    }

    public int getNotPaidStudentNum() {
        return notPaidStudentNum;
    }

    public void setNotPaidStudentNum(int notPaidStudentNum) {
        this.notPaidStudentNum = notPaidStudentNum;
    }

    public List<SimplePhotoVo> getImgList() {
        return imgList;
    }

    public void setImgList(List<SimplePhotoVo> imgList) {
        this.imgList = imgList;
    }
}

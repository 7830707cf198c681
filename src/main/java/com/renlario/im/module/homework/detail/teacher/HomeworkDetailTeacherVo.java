/*
 * Mutable bean for a homework in the teacher's view: work identity and content, pictures and
 * attachments, then commit progress held twice, once as two counts and once as two student lists.
 * No method ties the counts to the list sizes, so whoever fills this object decides whether they
 * agree. Reference fields may be null and both ints default to zero.
 */
package com.renlario.im.module.homework.detail.teacher;

import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.module.homework.detail.HomeworkFileVo;

import java.util.List;

/**
 * A homework as its teacher sees it: content, pictures, attachments and the students who did and
 * did not hand it in.
 */
public class HomeworkDetailTeacherVo {
    /**
     * Identifies the homework; kept as a string.
     */
    private String workId;
    private String workContent;
    private String createName;
    /**
     * Creation time, kept as an unparsed string.
     */
    private String createTime;
    private List<SimplePhotoVo> imgList;
    private List<HomeworkFileVo> fileList;
    /**
     * Number of students who handed it in; set separately from hasPaidStudent, so it may differ
     * from that list's size, for example 3 here while the list holds 2.
     */
    private int hasPaidStudentNum;
    /**
     * Number of students who have not handed it in, set independently of notPaidStudent in the
     * same way.
     */
    private int notPaidStudentNum;
    /**
     * Students who handed it in; the setter keeps the given list by reference, and the field is
     * null when unset.
     */
    private List<HomeworkDetailCommitStudentVo> hasPaidStudent;
    /**
     * Students who have not handed it in; also stored by reference and null when unset.
     */
    private List<HomeworkDetailCommitStudentVo> notPaidStudent;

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

    public List<HomeworkDetailCommitStudentVo> getHasPaidStudent() {
        return hasPaidStudent;
    }

    public void setHasPaidStudent(List<HomeworkDetailCommitStudentVo> hasPaidStudent) {
        this.hasPaidStudent = hasPaidStudent;
    }

    public List<HomeworkDetailCommitStudentVo> getNotPaidStudent() {
        return notPaidStudent;
    }

    public void setNotPaidStudent(List<HomeworkDetailCommitStudentVo> notPaidStudent) {
        this.notPaidStudent = notPaidStudent;
    }
}

/*
 * Holds one attendance event of a student, with a bean-style getter and setter for each field. The
 * status string is read only through the five isCheckType predicates. Each one compares a fixed
 * code literal against the status, literal first, so a null status makes all five return false and
 * none of them throws.
 */
package com.renlario.im.ui.home.attendancenew.parent;

public class AttendanceEventStudentVo {
    private String className;
    private String stuName;
    /**
     * Stored as a string code; the predicates below list the values the rest of the code
     * recognises.
     */
    private String status;
    private String attPic;
    private String attTime;
    private String parents;
    private String speakName;
    /**
     * Avatar URL of the sender shown beside the parents name; the adapter loads it with a default
     * avatar drawable.
     */
    private String parntePic;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getAttPic() {
        return attPic;
    }

    public void setAttPic(String attPic) {
        this.attPic = attPic;
    }

    public String getAttTime() {
        return attTime;
    }

    public void setAttTime(String attTime) {
        this.attTime = attTime;
    }

    public String getParents() {
        return parents;
    }

    public void setParents(String parents) {
        this.parents = parents;
    }

    public String getSpeakName() {
        return speakName;
    }

    public void setSpeakName(String speakName) {
        this.speakName = speakName;
    }

    public String getParntePic() {
        return parntePic;
    }

    public void setParntePic(String parntePic) {
        this.parntePic = parntePic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCheckTypeIn() {
        return "1".equals(getStatus());
    }

    public boolean isCheckTypeOut() {
        return "2".equals(getStatus());
    }

    public boolean isCheckTypeRollCall() {
        return "3".equals(getStatus());
    }

    public boolean isCheckTypeAskOff() {
        return "4".equals(getStatus());
    }

    public boolean isCheckTypeMiss() {
        return "5".equals(getStatus());
    }
}

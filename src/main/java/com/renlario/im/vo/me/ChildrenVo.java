/*
 * Describes a child with strings for identity and display plus an int schoolId; values are stored
 * as set, with no checks.
 */
package com.renlario.im.vo.me;

public class ChildrenVo {
    private String headUrl;
    private String stuId;
    private String stuName;
    private String cardNo;
    /**
     * This is an int, unlike the string ids around it, so an unset school reads as 0 rather than
     * null, and a caller cannot tell unset from a real 0.
     */
    private int schoolId;
    private String userType;

    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getStuId() { return stuId; }
    public void setStuId(String stuId) { this.stuId = stuId; }
    public String getStuName() { return stuName; }
    public void setStuName(String stuName) { this.stuName = stuName; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public int getSchoolId() { return schoolId; }
    public void setSchoolId(int schoolId) { this.schoolId = schoolId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
}

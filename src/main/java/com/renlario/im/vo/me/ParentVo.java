/*
 * Describes one parent, with every field a plain string behind a direct getter and setter;
 * RelationVo groups a list of these with one ChildrenVo.
 */
package com.renlario.im.vo.me;

public class ParentVo {
    private String headUrl;
    private String title;
    /**
     * This is a string id, like stuId on ChildrenVo, so it reads as null until set.
     */
    private String userId;
    private String cardNo;
    private String userType;

    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
}

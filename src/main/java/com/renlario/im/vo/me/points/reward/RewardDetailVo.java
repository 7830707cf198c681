/*
 * Detail of one reward entry, with seven string fields and Java serialization support.
 */
package com.renlario.im.vo.me.points.reward;

import java.io.Serializable;

public class RewardDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;
    /**
     * Point is a string here, whereas RewardListVo holds point as an int. Converting between them
     * needs Integer.parseInt, which throws NumberFormatException on null or text like "12a".
     */
    private String point;
    private String rewardDate;
    private String rewardName;
    /**
     * state and type are free strings, and the class checks no allowed values.
     */
    private String state;
    private String title;
    private String type;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getPoint() { return point; }
    public void setPoint(String point) { this.point = point; }
    public String getRewardDate() { return rewardDate; }
    public void setRewardDate(String rewardDate) { this.rewardDate = rewardDate; }
    public String getRewardName() { return rewardName; }
    public void setRewardName(String rewardName) { this.rewardName = rewardName; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}

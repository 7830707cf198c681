/*
 * Serializable holder for one points-rule entry: the points, the rule name, id and operation, a
 * count and a user type. Every field is a String, null until set, so numeric values arrive as
 * text.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * 积分详情
 *
 */
public class PointDetailVo implements Serializable {
    /**
     * This fixed id must stay the same, or previously serialized instances stop deserializing.
     */
    private static final long serialVersionUID = -3754831975257831268L;
    /**
     * Callers must parse this text, such as "10"; Integer.parseInt throws NumberFormatException on
     * null or non-digit text.
     */
    private String rulePoints;//积分数
    private String ruleName;//规则名称
    private String ruleId;//规则Id
    private String ruleOpt;//规则动作规则(操作)
    private String counts;
    private String userType;

    public String getRulePoints() {
        return rulePoints;
    }

    public void setRulePoints(String rulePoints) {
        this.rulePoints = rulePoints;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleOpt() {
        return ruleOpt;
    }

    public void setRuleOpt(String ruleOpt) {
        this.ruleOpt = ruleOpt;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
    
    
}

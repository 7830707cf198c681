/*
 * Carries point totals as ints, plus four related URL strings, all read and written through plain
 * accessors. There are no checks and no derived values. Unlike most of the neighbouring value
 * classes, it does not implement Serializable, so it cannot be passed where a Serializable object
 * is required.
 */
package com.renlario.im.vo.me.points;

/**
 *  积分
 */

public class InitPointVo
{

    /**
     * Every int field defaults to 0 when its setter is never called, so a missing value and a real
     * zero look the same.
     */
    private int total;              //情书
    private int totalCredits;        //奖励积分
    private int useableCredits;     //可用积分
    /**
     * Nothing here ties the fields together: useable plus freeze is not checked against
     * totalCredits. The same holds for the three money credit fields, so callers cannot assume the
     * sums match.
     */
    private int freezeCredits;      //冻结积分
    private int totalMoneyCredits;  //提现积分
    private int useableMoneyCredits;//可用提现积分
    private int freezeMoneyCredits; //冻结提现积分


    /**
     * The URL fields default to null, not to an empty string, so readers need a null check before
     * using them.
     */
    private String luckDrawUrl;
    private String creditsUrl;
    private String creditsStrategyUrl;
    private String rewardAnalysisUrl;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }

    public int getUseableCredits() {
        return useableCredits;
    }

    public void setUseableCredits(int useableCredits) {
        this.useableCredits = useableCredits;
    }

    public int getFreezeCredits() {
        return freezeCredits;
    }

    public void setFreezeCredits(int freezeCredits) {
        this.freezeCredits = freezeCredits;
    }

    public int getTotalMoneyCredits() {
        return totalMoneyCredits;
    }

    public void setTotalMoneyCredits(int totalMoneyCredits) {
        this.totalMoneyCredits = totalMoneyCredits;
    }

    public int getUseableMoneyCredits() {
        return useableMoneyCredits;
    }

    public void setUseableMoneyCredits(int useableMoneyCredits) {
        this.useableMoneyCredits = useableMoneyCredits;
    }

    public int getFreezeMoneyCredits() {
        return freezeMoneyCredits;
    }

    public void setFreezeMoneyCredits(int freezeMoneyCredits) {
        this.freezeMoneyCredits = freezeMoneyCredits;
    }

    public String getLuckDrawUrl() {
        return luckDrawUrl;
    }

    public void setLuckDrawUrl(String luckDrawUrl) {
        this.luckDrawUrl = luckDrawUrl;
    }

    public String getCreditsUrl() {
        return creditsUrl;
    }

    public void setCreditsUrl(String creditsUrl) {
        this.creditsUrl = creditsUrl;
    }

    public String getCreditsStrategyUrl() {
        return creditsStrategyUrl;
    }

    public void setCreditsStrategyUrl(String creditsStrategyUrl) {
        this.creditsStrategyUrl = creditsStrategyUrl;
    }

    public String getRewardAnalysisUrl() {
        return rewardAnalysisUrl;
    }

    public void setRewardAnalysisUrl(String rewardAnalysisUrl) {
        this.rewardAnalysisUrl = rewardAnalysisUrl;
    }

}

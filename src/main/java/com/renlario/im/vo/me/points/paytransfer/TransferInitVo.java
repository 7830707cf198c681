/*
 * Holds the starting state for a credits withdrawal screen. That state covers whether a pay
 * password is set, the credit balances, the per-withdrawal cash limits, the monthly withdrawal
 * counts and a list of past accounts. Every value, numbers included, is kept as a String, so
 * callers must parse them and handle null or non-numeric text themselves.
 */
package com.renlario.im.vo.me.points.paytransfer;

import java.io.Serializable;
import java.util.List;

/**
 *  积分
 */

public class TransferInitVo implements Serializable
{
    /**
     * Changing this serialVersionUID value would make instances serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = -1L;

    private String isSettingPayPwd;     //是否设置支付密码

    private String moneyCredits;    //可提现积分

    private String freezeMoneyCredits;   //冻结提现积分

    private String withdrawMinCash;    //每次提现起始金额

    private String withdrawMaxCash;     //每次提现最大金额

    private String withdrawMonthTime;   //本月可提现次数

    private String remainMonthTime;    //本月剩下可提现次数

    /**
     * The account history list is stored and returned by reference, with no copy. Changes made to
     * the list returned by the getter therefore show up in this object. The list is null until it
     * is set.
     */
    private List<AliAccountVo> aliAccountHis;

    public List<AliAccountVo> getAliAccountHis() {
        return aliAccountHis;
    }

    public void setAliAccountHis(List<AliAccountVo> aliAccountHis) {
        this.aliAccountHis = aliAccountHis;
    }

    public String getIsSettingPayPwd() {
        return isSettingPayPwd;
    }

    public void setIsSettingPayPwd(String isSettingPayPwd) {
        this.isSettingPayPwd = isSettingPayPwd;
    }

    public String getMoneyCredits() {
        return moneyCredits;
    }

    public void setMoneyCredits(String moneyCredits) {
        this.moneyCredits = moneyCredits;
    }

    public String getFreezeMoneyCredits() {
        return freezeMoneyCredits;
    }

    public void setFreezeMoneyCredits(String freezeMoneyCredits) {
        this.freezeMoneyCredits = freezeMoneyCredits;
    }

    public String getWithdrawMinCash() {
        return withdrawMinCash;
    }

    public void setWithdrawMinCash(String withdrawMinCash) {
        this.withdrawMinCash = withdrawMinCash;
    }

    public String getWithdrawMaxCash() {
        return withdrawMaxCash;
    }

    public void setWithdrawMaxCash(String withdrawMaxCash) {
        this.withdrawMaxCash = withdrawMaxCash;
    }

    public String getWithdrawMonthTime() {
        return withdrawMonthTime;
    }

    public void setWithdrawMonthTime(String withdrawMonthTime) {
        this.withdrawMonthTime = withdrawMonthTime;
    }

    public String getRemainMonthTime() {
        return remainMonthTime;
    }

    public void setRemainMonthTime(String remainMonthTime) {
        this.remainMonthTime = remainMonthTime;
    }
}

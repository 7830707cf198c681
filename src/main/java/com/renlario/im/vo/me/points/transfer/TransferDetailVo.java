/*
 * Detail of one transfer, holding the amount, remaining balance, business number, title, statuses
 * and type, all as strings. It is serializable with a fixed version number.
 */
package com.renlario.im.vo.me.points.transfer;

import java.io.Serializable;

public class TransferDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dateTime;
    /**
     * moneyCredits and remainMoneyCredits are text, so nothing checks that the remainder equals an
     * earlier balance minus the amount; a caller doing that math must parse both.
     */
    private String moneyCredits;
    private String outBizNo;
    private String remainMoneyCredits;
    private String title;
    /**
     * transferStatus, transferType and type are three separate strings with no enforced values or
     * link between them.
     */
    private String transferStatus;
    private String transferType;
    private String type;

    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getMoneyCredits() { return moneyCredits; }
    public void setMoneyCredits(String moneyCredits) { this.moneyCredits = moneyCredits; }
    public String getOutBizNo() { return outBizNo; }
    public void setOutBizNo(String outBizNo) { this.outBizNo = outBizNo; }
    public String getRemainMoneyCredits() { return remainMoneyCredits; }
    public void setRemainMoneyCredits(String remainMoneyCredits) { this.remainMoneyCredits = remainMoneyCredits; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTransferStatus() { return transferStatus; }
    public void setTransferStatus(String transferStatus) { this.transferStatus = transferStatus; }
    public String getTransferType() { return transferType; }
    public void setTransferType(String transferType) { this.transferType = transferType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}

/*
 * One row of a transfer list, with the same amount, balance, status and type strings as
 * TransferDetailVo, but with an id in place of outBizNo and no transferType. Unlike the detail
 * class, it is not Serializable.
 */
package com.renlario.im.vo.me.points.transfer;

public class TransferListVo {
    private String title;
    private String moneyCredits;
    private String dateTime;
    /**
     * This id is a string, and the class does not relate it to any field of TransferDetailVo.
     */
    private String id;
    private String remainMoneyCredits;
    private String transferStatus;
    private String type;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMoneyCredits() { return moneyCredits; }
    public void setMoneyCredits(String moneyCredits) { this.moneyCredits = moneyCredits; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRemainMoneyCredits() { return remainMoneyCredits; }
    public void setRemainMoneyCredits(String remainMoneyCredits) { this.remainMoneyCredits = remainMoneyCredits; }
    public String getTransferStatus() { return transferStatus; }
    public void setTransferStatus(String transferStatus) { this.transferStatus = transferStatus; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}

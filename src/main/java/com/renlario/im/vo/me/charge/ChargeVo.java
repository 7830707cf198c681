/*
 * Describes one charge item: several status and text fields as strings, plus a nested
 * ChargeParentDetailVo in detail. The class only stores values; getDetail returns the held object
 * itself, so changes made through it show on this ChargeVo.
 */
package com.renlario.im.vo.me.charge;

public class ChargeVo {
    /**
     * chargeStatus and doingStatus are two separate strings, and nothing here keeps them
     * consistent with each other.
     */
    private String chargeStatus;
    private ChargeParentDetailVo detail;
    private String doingStatus;
    private String id;
    private String objDesc;
    private String pubDate;
    /**
     * Rate is text, so any numeric use needs parsing by the caller.
     */
    private String rate;
    private String title;
    private String url;

    public String getChargeStatus() { return chargeStatus; }
    public void setChargeStatus(String chargeStatus) { this.chargeStatus = chargeStatus; }
    public ChargeParentDetailVo getDetail() { return detail; }
    public void setDetail(ChargeParentDetailVo detail) { this.detail = detail; }
    public String getDoingStatus() { return doingStatus; }
    public void setDoingStatus(String doingStatus) { this.doingStatus = doingStatus; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getObjDesc() { return objDesc; }
    public void setObjDesc(String objDesc) { this.objDesc = objDesc; }
    public String getPubDate() { return pubDate; }
    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}

/*
 * Holds one charge order's payment fields, all as strings, with a getter and setter per field and
 * no behaviour. The same five fields appear in AliPayInfoVo and payOrderVo, but the three are
 * separate types with no shared base.
 */
package com.renlario.im.vo.me;

public class ChargeOrderVo {
    private String orderNo;
    private String aliPayRenMsgUrl;
    private String body;
    private String price;
    private String subject;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getAliPayRenMsgUrl() { return aliPayRenMsgUrl; }
    public void setAliPayRenMsgUrl(String aliPayRenMsgUrl) { this.aliPayRenMsgUrl = aliPayRenMsgUrl; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
}

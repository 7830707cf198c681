/*
 * One row of an order list: status, quantity, id, title, total price and picture URL, all strings
 * held without checks.
 */
package com.renlario.im.vo.me.order;

public class OrderListVo {
    /**
     * orderStatus is free text here; no set of allowed values is enforced, so any string,
     * including null, is accepted.
     */
    private String orderStatus;
    private String num;
    private String orderId;
    private String title;
    private String totalPrice;
    private String picUrl;

    public String getOrderStatus() { return orderStatus; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTotalPrice() { return totalPrice; }
    public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
}

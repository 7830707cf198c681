/*
 * Holds an order's payment method, creation time and order number as plain strings; the getters
 * return exactly what the setters stored, and null until set.
 */
package com.renlario.im.vo.me.order;

public class OrderInfoVo {
    private String payMethod;
    private String createTime;
    private String orderNo;

    public String getPayMethod() { return payMethod; }
    public void setPayMethod(String payMethod) { this.payMethod = payMethod; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
}

/*
 * Describes one order's detail as five strings with no logic.
 */
package com.renlario.im.vo.me.order;

public class OrderDetailVo {
    private String orderType;
    private String orderName;
    /**
     * num and totalPrice are both text; the class never multiplies or checks them, so totalPrice
     * is whatever was set, not a value computed from num.
     */
    private String num;
    private String title;
    private String totalPrice;

    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getOrderName() { return orderName; }
    public void setOrderName(String orderName) { this.orderName = orderName; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTotalPrice() { return totalPrice; }
    public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
}

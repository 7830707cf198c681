package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class MyOrderDetailsVo implements Serializable {
    private String orderCode;
    private String amount;
    private String stuName;
    private String alipayrenmsgurl;
    private List<OrderDetailVo> infoList;
    private String name;
    private String orderType;
    private String payMethod;
    private String payTime;
    private String payType;
    private String remark;
    public String getOrderCode() { return orderCode; }
    public void setOrderCode(String orderCode) { this.orderCode = orderCode; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStuName() { return stuName; }
    public void setStuName(String stuName) { this.stuName = stuName; }
    public String getAlipayrenmsgurl() { return alipayrenmsgurl; }
    public void setAlipayrenmsgurl(String alipayrenmsgurl) { this.alipayrenmsgurl = alipayrenmsgurl; }
    public List<OrderDetailVo> getInfoList() { return infoList; }
    public void setInfoList(List<OrderDetailVo> infoList) { this.infoList = infoList; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getPayMethod() { return payMethod; }
    public void setPayMethod(String payMethod) { this.payMethod = payMethod; }
    public String getPayTime() { return payTime; }
    public void setPayTime(String payTime) { this.payTime = payTime; }
    public String getPayType() { return payType; }
    public void setPayType(String payType) { this.payType = payType; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}

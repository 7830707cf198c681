package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class MyOrderVo implements Serializable {
    private String stuName;
    private String amount;
    private String createTime;
    private String name;
    private String orderCode;
    private String orderType;
    private String remark;
    public String getStuName() { return stuName; }
    public void setStuName(String stuName) { this.stuName = stuName; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOrderCode() { return orderCode; }
    public void setOrderCode(String orderCode) { this.orderCode = orderCode; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}

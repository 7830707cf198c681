/*
 * Groups three parts of one order into a single Serializable object: the summary, the extended
 * detail and the payment info. Each part is held by reference through a plain getter and setter,
 * and each stays null until it is set.
 */
package com.renlario.im.vo.me.order;

import java.io.Serializable;

public class OrderParticularlVo implements Serializable
{
    private static final long serialVersionUID = -4990648402480090114L;

    private OrderInfoVo orderInfo;//订单概要信息

    private OrderDetailVo orderDetail;//订单扩展信息

    private AliPayInfoVo aliPayInfo;//支付宝信息


    public OrderInfoVo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoVo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderDetailVo getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetailVo orderDetail) {
        this.orderDetail = orderDetail;
    }

    public AliPayInfoVo getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(AliPayInfoVo aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }


}

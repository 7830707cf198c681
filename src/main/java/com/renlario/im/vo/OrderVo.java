/*
 * Serializable, cloneable order record that carries its detail lines. The afinal sqlite
 * annotations name its table tb_order and mark orderId as the id column. Setters store values
 * unchecked. clone() gives a shallow copy, so a copy and its source share the same detail list
 * object until one of them calls setOrderDetailVos.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * OrderVo
 */
@Table(name = "tb_order")
public class OrderVo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Nested detail lines; a clone points at this same list, so adding or removing lines through
	 * one order shows in the other.
	 */
	private List<OrderDetailVo> orderDetailVos;
	@Id
	private String orderId;
	private int orderType;
	/**
	 * Plain flag with no logic of its own here; it starts false and changes only through setCheck.
	 */
	private boolean check;
	private String endtime;
	private String status;
	private String stuName;
	/**
	 * Kept as a String, while each OrderDetailVo total is a float, so any sum of the lines has to
	 * be compared after conversion.
	 */
	private String amount;
	private String begtime;
	private String compInfoId;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<OrderDetailVo> getOrderDetailVos() {
		return orderDetailVos;
	}

	public void setOrderDetailVos(List<OrderDetailVo> orderDetailVos) {
		this.orderDetailVos = orderDetailVos;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBegtime() {
		return begtime;
	}

	public void setBegtime(String begtime) {
		this.begtime = begtime;
	}

	public String getCompInfoId() {
		return compInfoId;
	}

	public void setCompInfoId(String compInfoId) {
		this.compInfoId = compInfoId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Object.clone copies the field values, so String fields are shared harmlessly but
	 * orderDetailVos is shared by reference.
	 */
	@Override
	public OrderVo clone() {
		try {
			return (OrderVo) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable; wrapping the exception
			// lets the override drop the checked exception from its signature.
			throw new AssertionError(e);
		}
	}
}

/*
 * Holds the details of one charge item: ids, title and description, status strings, charge and use
 * date ranges, a price, an item address, a free flag and a list of FuncVo entries. All values are
 * kept as strings or a list with plain accessors. Nothing is parsed, checked or derived here, and
 * unset fields stay null.
 */
package com.renlario.im.vo.me.charge;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 收费项目vo
 */
public class ChargeParentDetailVo implements Serializable {

	/**
	 * Fixing the serialVersionUID keeps Java serialization from rejecting a stored form because a
	 * computed ID changed after a field edit.
	 */
	private static final long serialVersionUID = -4990648402480090114L;
	private String goodsId; // 商品编号
	private String objDesc; // 使用对象描述
	private String doingStatus; // 使用进行状态
	private String chargeStatus; // 收费进行状态
	private String title; // 名称
	private String desc; // 项目内容描述
	/**
	 * Dates are stored as strings, so any ordering or range check between a begin date and an end
	 * date must parse them first; none is done here.
	 */
	private String begChargeDate; // 收费开始日期
	private String endChargeDate; // 收费结束日期
	private String begUseDate; // 使用开始日期
	private String endUseDate; // 使用结束日期
	private String pubDate; // 发布日期
	private String studentId; // 学生ID
	private List<FuncVo> funcList;
	/**
	 * price is a string too, so a caller must parse it before doing arithmetic.
	 */
	private String price; // 价格
	private String itemUrl;
	/**
	 * isFree is a text flag, and no link to price is enforced.
	 */
	private String isFree;
	
	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getObjDesc() {
		return objDesc;
	}

	public void setObjDesc(String objDesc) {
		this.objDesc = objDesc;
	}

	public String getDoingStatus() {
		return doingStatus;
	}

	public void setDoingStatus(String doingStatus) {
		this.doingStatus = doingStatus;
	}

	public String getChargeStatus() {
		return chargeStatus;
	}

	public void setChargeStatus(String chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBegChargeDate() {
		return begChargeDate;
	}

	public void setBegChargeDate(String begChargeDate) {
		this.begChargeDate = begChargeDate;
	}

	public String getEndChargeDate() {
		return endChargeDate;
	}

	public void setEndChargeDate(String endChargeDate) {
		this.endChargeDate = endChargeDate;
	}

	public String getBegUseDate() {
		return begUseDate;
	}

	public void setBegUseDate(String begUseDate) {
		this.begUseDate = begUseDate;
	}

	public String getEndUseDate() {
		return endUseDate;
	}

	public void setEndUseDate(String endUseDate) {
		this.endUseDate = endUseDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public List<FuncVo> getFuncList() {
		return funcList;
	}

	/**
	 * Stores the list reference as given, so changes to that list are visible through getFuncList.
	 */
	public void setFuncList(List<FuncVo> funcList) {
		this.funcList = funcList;
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}
	
	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
	
}

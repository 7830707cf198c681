/*
 * Holds an information item as it arrives by push, with every value kept as a String, including
 * ids, sizes, counts and times. Unlike InfomationVo, it carries downCount and count and has no
 * table annotations. It defines no defaults, so any unset field reads as null.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * 资讯来自于推送的实体类 和InfomationVo不是同一个实体类（属性不同，不能相互转换）
 */
public class InformationPushVo implements Serializable {

	private static final long serialVersionUID = 6473084583566456044L;

	// 资讯ID
	private String id;
	// 单位ID
	private String schoolId;
	// 标题
	private String title;
	// 资讯类型ID
	private String typeId;
	/**
	 * atachId is text here, while InfomationVo stores it as an int, so an id such as "12" must be
	 * parsed before it fits there.
	 */
	private String atachId;
	private String coverurl;
	// 附件大小
	private String fSize;
	private String atachName;
	// 附件下载地址
	private String atachUrl;
	private String compName;
	// 更新时间
	private String updTime;
	// 创建时间
	private String creTime;
	private String resRes;
	private String userName;
	private String typeName;
	/**
	 * downCount and count are numbers kept as strings, so adding to them or ordering them needs
	 * parsing first; compared as text, "9" comes after "10".
	 */
	private String downCount;
	private String count;
	// 1新消息，2已阅读消息，3删除消息
	private String status;
	private String resDesc;

	public String getAtachId() {
		return atachId;
	}

	public void setAtachId(String atachId) {
		this.atachId = atachId;
	}

	public String getAtachName() {
		return atachName;
	}

	public void setAtachName(String atachName) {
		this.atachName = atachName;
	}

	public String getAtachUrl() {
		return atachUrl;
	}

	public void setAtachUrl(String atachUrl) {
		this.atachUrl = atachUrl;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	/**
	 * Returns the size as text, while InfomationVo.getfSize returns an int, so the two cannot be
	 * swapped without converting.
	 */
	public String getfSize() {
		return fSize;
	}

	public void setfSize(String fSize) {
		this.fSize = fSize;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResDesc() {
		return resDesc;
	}

	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}

	public String getResRes() {
		return resRes;
	}

	public void setResRes(String resRes) {
		this.resRes = resRes;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * The status codes are strings such as "1", so compare them with equals rather than ==.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUpdTime() {
		return updTime;
	}

	public void setUpdTime(String updTime) {
		this.updTime = updTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}

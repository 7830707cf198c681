/*
 * Holds one information item as a row of the tb_infomation table, keyed by the int id, with its
 * attachment details, cover, type and dates. Numeric fields are ints and start at 0 when unset,
 * and i_status starts at "nofinish". There is no equals or hashCode override, so two instances
 * with the same id are still distinct objects in collections.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "tb_infomation")
public class InfomationVo implements Serializable {

	@Transient
	private static final long serialVersionUID = -981063943257737962L;
	/**
	 * competitionId, status, type and typeId are ints. InformationPushVo keeps typeId and status
	 * as strings, so moving those values between the two classes needs parsing, and
	 * Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	private int competitionId;
	private int atachId;
	private String atachName;
	private String atachUrl;
	private String compName;
	private String coverurl;
	private String creTime;
	/**
	 * fSize holds the attachment size as an int, while InformationPushVo keeps the same value as a
	 * String.
	 */
	private int fSize;
	@Id
	private int id;
	private String resDesc;
	private String resRes;
	private String schoolId;
	private int status;
	private String textType;
	private String tips;
	private String title;
	private int type;
	private int typeId;
	private String typeName;
	private String userName;
	private String updTime;
	/**
	 * Starts as "nofinish" for every new instance, so a read before any set returns that text, not
	 * null.
	 */
	private String i_status = "nofinish";
	/**
	 * allString is stored and returned unchanged; nothing here builds it from the other fields.
	 */
	private String allString;

	public int getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(int competitionId) {
		this.competitionId = competitionId;
	}

	public int getAtachId() {
		return atachId;
	}

	public void setAtachId(int atachId) {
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

	public int getfSize() {
		return fSize;
	}

	public void setfSize(int fSize) {
		this.fSize = fSize;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUpdTime() {
		return updTime;
	}

	public void setUpdTime(String updTime) {
		this.updTime = updTime;
	}

	public String getI_status() {
		return i_status;
	}

	public void setI_status(String i_status) {
		this.i_status = i_status;
	}

	public String getAllString() {
		return allString;
	}

	public void setAllString(String allString) {
		this.allString = allString;
	}
}

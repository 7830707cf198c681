/*
 * Serializable area record with a code, a name and a parent code; the afinal @Id makes areaCode
 * the key of its table row.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Id;

/**
 * AreaVo
 */
public class AreaVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because this is the key, two areas with the same code map to one row.
	 */
	@Id
	private String areaCode;
	private String areaName;
	private String parentCode;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

}

package com.renlario.im.vo;

import java.io.Serializable;

/**
 * MarkVo
 */
public class MarkVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String id;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

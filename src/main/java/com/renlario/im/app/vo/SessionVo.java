package com.renlario.im.app.vo;

import java.io.Serializable;

/**
 * SessionVo
 */
public class SessionVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String customerVo;
	private String sessionList;
	private String groupVo;

	public String getCustomerVo() {
		return customerVo;
	}

	public void setCustomerVo(String customerVo) {
		this.customerVo = customerVo;
	}

	public String getSessionList() {
		return sessionList;
	}

	public void setSessionList(String sessionList) {
		this.sessionList = sessionList;
	}

	public String getGroupVo() {
		return groupVo;
	}

	public void setGroupVo(String groupVo) {
		this.groupVo = groupVo;
	}

}

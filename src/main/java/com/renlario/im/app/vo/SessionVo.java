/*
 * Wraps a session record with the partner it is with: customerVo for a friend, groupVo for a
 * group. Nothing here prevents both or neither being set. SessionComparator orders these by the
 * record's update time and puts one whose sessionList is null last.
 */
package com.renlario.im.app.vo;

import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.SessionList;

import java.io.Serializable;

/**
 * SessionVo: a chat session with the friend (CustomerVo) or group (GroupVo) it is with
 */
public class SessionVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private CustomerVo customerVo;
	/**
	 * The stored session whose update time decides the order of the session list.
	 */
	private SessionList sessionList;
	private GroupVo groupVo;

	public CustomerVo getCustomerVo() {
		return customerVo;
	}

	public void setCustomerVo(CustomerVo customerVo) {
		this.customerVo = customerVo;
	}

	public SessionList getSessionList() {
		return sessionList;
	}

	public void setSessionList(SessionList sessionList) {
		this.sessionList = sessionList;
	}

	public GroupVo getGroupVo() {
		return groupVo;
	}

	public void setGroupVo(GroupVo groupVo) {
		this.groupVo = groupVo;
	}

}

/*
 * Pairs one group with its chat session record so both travel together in one Serializable object.
 * Either half may be null, and nothing here checks that they belong to the same group.
 */
package com.renlario.im.app.vo;

import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.SessionList;

import java.io.Serializable;

/**
 * GroupSessionVo
 */
public class GroupSessionVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private GroupVo groupVo;
	private SessionList sessionList;

	public GroupVo getGroupVo() {
		return groupVo;
	}

	public void setGroupVo(GroupVo groupVo) {
		this.groupVo = groupVo;
	}

	public SessionList getSessionList() {
		return sessionList;
	}

	public void setSessionList(SessionList sessionList) {
		this.sessionList = sessionList;
	}
}

/*
 * Holds the details of one notification as plain strings plus a list of receivers, read and
 * written only through its getters and setters. No rules link the fields and nothing is checked,
 * so each field stays null until it is set.
 */
package com.renlario.im.vo.home.notification;

import java.io.Serializable;
import java.util.List;

/**
 * 通知信息详情vo
 */
public class NotificationDetailVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String infoId; // 信息id
	private String creater; // 信息创建人
	private String createTime; // 创建时间
	/**
	 * This flag, like isNeedBack and isBack, is a string rather than a boolean, so any test on it
	 * is a string comparison.
	 */
	private String isCreater; // 是否创建者
	private String content; // 内容
	private String isNeedBack; // 是否需要反馈
	private String isBack;  // 是否已反馈
	private List<ReceiverVo> receiverList;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsCreater() {
		return isCreater;
	}

	public void setIsCreater(String isCreater) {
		this.isCreater = isCreater;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsNeedBack() {
		return isNeedBack;
	}

	public void setIsNeedBack(String isNeedBack) {
		this.isNeedBack = isNeedBack;
	}

	public String getIsBack() {
		return isBack;
	}

	public void setIsBack(String isBack) {
		this.isBack = isBack;
	}

	public List<ReceiverVo> getReceiverList() {
		return receiverList;
	}

	/**
	 * Stores the list reference as given, so later changes to that list show through
	 * getReceiverList.
	 */
	public void setReceiverList(List<ReceiverVo> receiverList) {
		this.receiverList = receiverList;
	}

}

/*
 * Serializable record of one leave entry: its status, a status description and the leave time,
 * each stored as a string with plain accessors.
 */
package com.renlario.im.vo.home.monitor;

import java.io.Serializable;

/** 
 * 此类描述的是：查看请假记录
 */
public class MonitorInfoRecordVo implements Serializable{
	private static final long serialVersionUID = -1L;
	private String monitorStatus;  // 请假状态
	/**
	 * 状态说明
	 */
	private String statusDesc;
	/**
	 * Kept as raw text; this class does no parsing or format checking.
	 */
	private String leaveTime;
	
	public String getMonitorStatus() {
		return monitorStatus;
	}
	public void setMonitorStatus(String monitorStatus) {
		this.monitorStatus = monitorStatus;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getLeaveTime() {
		return leaveTime;
	}
	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	
}

/*
 * Serializable notification scope for one monitor entry: the monitor id plus the teacher groups
 * and parent groups that the notification targets.
 */
package com.renlario.im.vo.home.monitor;

import com.renlario.im.vo.exlv.ParentGroupVo;
import com.renlario.im.vo.exlv.TeacherGroupVo;

import java.io.Serializable;
import java.util.List;

/** 
 * 此类描述的是：通知范围
 */                                                                    
public class SetTargetVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String monitorId;
	private List<TeacherGroupVo> teaGroupList;
	private List<ParentGroupVo> parGroupList;
	
	public String getMonitorId() {
		return monitorId;
	}
	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}
	/**
	 * Returns the List of teacher groups as stored, with no map involved.
	 */
	public List<TeacherGroupVo> getTeacherMap() {
		return teaGroupList;
	}
	public void setTeacherMap(List<TeacherGroupVo> teaGroupList) {
		this.teaGroupList = teaGroupList;
	}
	/**
	 * Returns the List of parent groups as stored, with no map involved.
	 */
	public List<ParentGroupVo> getParentMap() {
		return parGroupList;
	}
	public void setParentMap(List<ParentGroupVo> parGroupList) {
		this.parGroupList = parGroupList;
	}
	@Override
	public String toString() {
		// Embeds both group lists through List.toString, which calls toString on each group in
		// turn.
		return "SetTargetVo [monitorId=" + monitorId + ", teaGroupList="
				+ teaGroupList + ", parGroupList=" + parGroupList + "]";
	}
	
}

/*
 * Holds one expert consultation as a question and its answer, all as strings, and supplies
 * fallback text while no answer has been stored.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class ExpertQAVo implements Serializable {

	private static final long serialVersionUID = 2437792358715164055L;
	
	// 专家
	private String expertId;
	// 问题id
	private String ConsultationId;
	private String queContent;
	private String queTime;
	private String type;
	private String ansTime;
	public String getQueTime() {
		return queTime;
	}
	public void setQueTime(String queTime) {
		this.queTime = queTime;
	}
	public String getAnsTime() {
		return ansTime;
	}
	public void setAnsTime(String ansTime) {
		this.ansTime = ansTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getExpertId() {
		return expertId;
	}
	public void setExpertId(String expertId) {
		this.expertId = expertId;
	}
	public String getConsultationId() {
		return ConsultationId;
	}
	public void setConsultationId(String consultationId) {
		ConsultationId = consultationId;
	}
	public String getQueContent() {
		return queContent;
	}
	public void setQueContent(String queContent) {
		this.queContent = queContent;
	}
	/**
	 * A null answer yields a fixed Chinese message saying the question was submitted and the
	 * expert's reply is awaited, so this getter never returns null. An empty string is returned as
	 * it is.
	 */
	public String getAnsContent() {
		return ansContent ==null?"已经提交成功，请耐心等待专家回复！":ansContent;
	}
	public void setAnsContent(String ansContent) {
		this.ansContent = ansContent;
	}
	private String ansContent;

}

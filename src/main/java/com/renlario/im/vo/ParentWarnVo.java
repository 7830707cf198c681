/*
 * Serializable warning entry stored in the tb_parent_warn table through afinal sqlite annotations,
 * with chargedId as its id. It holds two status values of different types, a creation time as
 * text, and a long time value. Setters store values unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * ParentWarnVo
 */
@Table(name = "tb_parent_warn")
public class ParentWarnVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * chargedId is the table key, so saving another entry with the same chargedId targets the same
	 * row.
	 */
	@Id
	private String chargedId;
	/**
	 * The int status is separate from the String chargedStatus below; neither is derived from the
	 * other here.
	 */
	private int status;
	private String creTime;
	private String title;
	private String classId;
	private String headPic;
	private String stuName;
	private String studentId;
	private int type;
	private String chargedStatus;
	private String content;
	/**
	 * A long kept beside the String creTime; nothing in this class keeps the two in step, so a
	 * caller that sets one must set the other itself.
	 */
	private long time;

	public String getChargedId() {
		return chargedId;
	}

	public void setChargedId(String chargedId) {
		this.chargedId = chargedId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChargedStatus() {
		return chargedStatus;
	}

	public void setChargedStatus(String chargedStatus) {
		this.chargedStatus = chargedStatus;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}

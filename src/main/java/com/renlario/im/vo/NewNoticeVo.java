package com.renlario.im.vo;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * NewNoticeVo
 */
@Table(name = "tb_newnotice")
public class NewNoticeVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String contents;
	private int type;
	private String title;
	private String noticeId;
	private String time;
	private String imgUrl;
	private String otherStr;
	private String state;
	private String loginName;
	private String desc;
	private int isNeedReback;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getOtherStr() {
		return otherStr;
	}

	public void setOtherStr(String otherStr) {
		this.otherStr = otherStr;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIsNeedReback() {
		return isNeedReback;
	}

	public void setIsNeedReback(int isNeedReback) {
		this.isNeedReback = isNeedReback;
	}

}

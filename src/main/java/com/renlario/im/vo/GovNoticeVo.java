/*
 * Holds one government notice as a row of the tb_gov table, with most fields as strings and a few
 * flags as ints. Rows are keyed by the int id, but equality and hashing use infoId alone, so two
 * objects with different ids and the same infoId count as one in sets and maps. New objects start
 * with status "READ", and their int fields start at 0.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 政府公文-多班
 */
@Table(name = "tb_gov")
public class GovNoticeVo implements Serializable {

	@Transient
	private static final long serialVersionUID = 5610935379297026403L;
	
	private String creater;
	
	private String loginName;
	
	/**
	 * Reads as "READ" when never set, not null.
	 */
	private String status = "READ";
	
	private int isNeedReback; // 是否需要回复
	
	private String topic;
	
	private String contents;
	
	private int infoType;
	
	private String compInfoId;
	
	private String sy_username;
	
	private String coverurl;
	
	private String tips;
	
	/**
	 * Primary key of the table row; it plays no part in equals or hashCode.
	 */
	@Id
	private int id;
	
	private String infoId;
	
	private String creTime;
	
	private String time;
	
	
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}
	
	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIsNeedReback() {
		return isNeedReback;
	}

	public void setIsNeedReback(int isNeedReback) {
		this.isNeedReback = isNeedReback;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public String getCompInfoId() {
		return compInfoId;
	}

	public void setCompInfoId(String compInfoId) {
		this.compInfoId = compInfoId;
	}

	public String getSy_username() {
		return sy_username;
	}

	public void setSy_username(String sy_username) {
		this.sy_username = sy_username;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GovNoticeVo other = (GovNoticeVo) obj;
		// Two null infoIds compare equal, and a null never equals a non-null value, which matches
		// the 0 that hashCode returns for null.
		if (infoId == null) {
			if (other.infoId != null) {
				return false;
			}
		} else if (!infoId.equals(other.infoId)) {
			return false;
		}
		return true;
	}

	/**
	 * Must stay in step with equals, since both depend only on infoId. Changing infoId on an
	 * object already held in a HashSet, or used as a HashMap key, leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return infoId == null ? 0 : infoId.hashCode();
	}

}

/*
 * Holds recipe content for local storage: spoken content, a picture address, a local picture path
 * and two view-related values. The setters for cookContent and coverurl turn null or empty input
 * into the empty string, and both fields start as "", so those two are never null. equals and
 * hashCode compare cookContent, coverurl, picAbsPath and typeKey but leave out type. Two objects
 * that differ only in type therefore count as equal.
 */
package com.renlario.im.vo.home.recipes;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * <p>
 * 本地存储的食谱内容
 */
public class RecipeDataVo implements Serializable{

	private static final long serialVersionUID  = -4990648402480090114L;

	private String cookContent = ""; // 菜播放声音内容
	private String coverurl = ""; // 食谱图片

	/** 界面开始时间 */
	private String type;

	/** 界面来源 */
	private int typeKey;

	private String picAbsPath; // 本地图片绝对路径

	public String getCookContent() {
		return cookContent;
	}

	public void setCookContent(String cookContent) {
		// TextUtils.isEmpty is true for both null and "", so setCookContent(null) stores "".
		this.cookContent = TextUtils.isEmpty(cookContent) ? "" : cookContent;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = TextUtils.isEmpty(coverurl) ? "" : coverurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(int typeKey) {
		this.typeKey = typeKey;
	}

	public String getPicAbsPath() {
		return picAbsPath;
	}

	public void setPicAbsPath(String picAbsPath) {
		this.picAbsPath = picAbsPath;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, folded with 31 starting from 1. Keeping the two
		// field sets matched keeps equal objects at equal hash codes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cookContent == null) ? 0 : cookContent.hashCode());
		result = prime * result
				+ ((coverurl == null) ? 0 : coverurl.hashCode());
		result = prime * result
				+ ((picAbsPath == null) ? 0 : picAbsPath.hashCode());
		result = prime * result + typeKey;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecipeDataVo other = (RecipeDataVo) obj;
		if (cookContent == null) {
			if (other.cookContent != null)
				return false;
		} else if (!cookContent.equals(other.cookContent))
			return false;
		if (coverurl == null) {
			if (other.coverurl != null)
				return false;
		} else if (!coverurl.equals(other.coverurl))
			return false;
		if (picAbsPath == null) {
			if (other.picAbsPath != null)
				return false;
		} else if (!picAbsPath.equals(other.picAbsPath))
			return false;
		if (typeKey != other.typeKey)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Like equals, toString omits type.
		return "RecipeDataVo [cookContent=" + cookContent + ", coverurl="
				+ coverurl + ", typeKey=" + typeKey + ", picAbsPath="
				+ picAbsPath + "]";
	}

}

/*
 * Carries a single picture address as a string with no checks; it is null until setAtachUrl is
 * called.
 */
package com.renlario.im.vo.home.parentwarn;

import java.io.Serializable;

/**
 * <p>
 * 家长端警讯图片VO
 */
public class ParentWarnPicVo implements Serializable {

	private static final long serialVersionUID = -6749879682221736108L;

	private String atachUrl; // 图片地址

	public String getAtachUrl() {
		return atachUrl;
	}

	public void setAtachUrl(String atachUrl) {
		this.atachUrl = atachUrl;
	}

}

/*
 * Serializable pair of a family member's names, trueName and speakName, both plain strings set and
 * read with no checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One family member of a child.
 */
public class FamilyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String trueName;
	/**
	 * Held apart from trueName; nothing here derives one from the other.
	 */
	private String speakName;

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSpeakName() {
		return speakName;
	}

	public void setSpeakName(String speakName) {
		this.speakName = speakName;
	}

}

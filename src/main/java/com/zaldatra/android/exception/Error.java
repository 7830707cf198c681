package com.zaldatra.android.exception;

/**
 * An error report: the text sent to the error upload address.
 */
public class Error {
	private String content;

	public Error(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}

/*
 * Serializable reply with a time, a user name and content. toSpannedString builds the display text
 * for one reply row.
 */
package com.renlario.im.vo;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

/**
 * ReplyVo
 */
public class ReplyVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String replyTime;
	private String userName;
	private String content;

	/** "name：content", the name in blue (as the reply rows of ParentWarnDetailActivity show it). */
	public CharSequence toSpannedString() {
		// Null name and content become empty text, so the method never appends "null".
		String name = userName == null ? "" : userName;
		// The separator is the full-width colon "：". For example, userName "Li" and content "ok"
		// give "Li：ok".
		SpannableStringBuilder b = new SpannableStringBuilder(name).append("：").append(content == null ? "" : content);
		// The color span covers indices 0 to name.length(), here 0 to 2 for "Li". An empty name
		// gives a zero-length span, so no text is colored.
		b.setSpan(new ForegroundColorSpan(0xff3f88d8), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return b;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

}

/*
 * Holds one reply as three text fields. From two of them, toSpannedString builds a styled line for
 * display.
 */
package com.renlario.im.vo.home.parentwarn;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

/**
 * A teacher's reply to a parent's reminder.
 */
public class ReplyVo implements Serializable {
    private String userName;
    private String content;
    private String replyTime;

    /**
     * "name：content", the name in blue.
     */
    public CharSequence toSpannedString() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // TextUtils.isEmpty covers both null and "", so the name that is appended and measured is
        // never null.
        String name = TextUtils.isEmpty(userName) ? "" : userName;
        builder.append(name).append("：");
        // The span is set after the full-width colon is appended but covers only [0,
        // name.length()). For example, the name "Ann" colors positions 0 to 3 and leaves the colon
        // at 3, and the content after it, plain.
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0x3f, 0x88, 0xd8)), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(content == null ? "" : content);
        return builder;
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

/*
 * Colours a string for display: the whole text gets one foreground colour, then each
 * non-overlapping match of the keyword gets a second colour span on top, and the result becomes
 * the view's text.
 */
package com.torvalio.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can draw one keyword of its text in another colour.
 */
public class KeywordHighLightTextView extends TextView {

    public KeywordHighLightTextView(Context context) {
        super(context);
    }

    public KeywordHighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text in textColor with every occurrence of keyword in keywordColor.
     */
    public void setPartText(String text, String keyword, int textColor, int keywordColor) {
        // A null text is shown as empty, with the base span covering zero characters.
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An empty keyword is skipped, since with length 0 the search would never move past index
        // 0.
        if (!TextUtils.isEmpty(keyword)) {
            // The search resumes after the end of each match, so matches never overlap: keyword
            // "aa" in "aaaa" colours [0,2) and [2,4).
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                span.setSpan(new ForegroundColorSpan(keywordColor), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }
}

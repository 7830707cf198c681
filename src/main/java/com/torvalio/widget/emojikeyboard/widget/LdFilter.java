package com.torvalio.widget.emojikeyboard.widget;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.torvalio.common.EmojiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the app's emoji text ("<ld001>" ... "<ld105>") in an EmojiEditText as emoji images. The
 * text itself is kept, so what is sent is still "<ldNNN>".
 */
public class LdFilter {
    private static final Pattern PATTERN = Pattern.compile(EmojiUtil.REGEX);

    /**
     * Drops image spans whose text is no longer an emoji and covers each known emoji text that has
     * none yet.
     */
    public void filter(EditText editText, Spannable text) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            String covered = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (!EmojiUtil.sLdEmojiHashMap.containsKey(covered)) {
                text.removeSpan(span);
            }
        }
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            Integer resId = EmojiUtil.sLdEmojiHashMap.get(matcher.group());
            if (resId == null || text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                continue;
            }
            Drawable drawable = EmojiUtil.decodeSampledDrawableFromResource(editText.getResources(), resId);
            if (drawable != null) {
                text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

package com.torvalio.widget.emojikeyboard.widget;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that shows emoji text as images (through its LdFilter), deletes an emoji as a whole,
 * and reports the back key before the IME handles it.
 */
public class EmojiEditText extends EditText {

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    private OnBackKeyClickListener mOnBackKeyClickListener;
    private LdFilter mFilter;

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        mOnBackKeyClickListener = listener;
    }

    /**
     * Sets the filter that turns emoji text into images; a filter added again (e.g. when a list
     * row is rebound) replaces the earlier one, and the current text is filtered at once.
     */
    public void addEmoticonFilter(LdFilter filter) {
        mFilter = filter;
        if (filter != null && getText() != null) {
            filter.filter(this, getText());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the TextView constructor too, before the field is set.
        if (mFilter != null && getText() != null) {
            mFilter.filter(this, getText());
        }
    }

    /**
     * DEL right after an emoji removes the whole emoji text, not its last character.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Editable text = getText();
            int cursor = getSelectionStart();
            if (text != null && cursor > 0 && cursor == getSelectionEnd()) {
                for (ImageSpan span : text.getSpans(cursor, cursor, ImageSpan.class)) {
                    if (text.getSpanEnd(span) == cursor) {
                        text.delete(text.getSpanStart(span), cursor);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackKeyClickListener != null) {
            mOnBackKeyClickListener.onBackKeyClick();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}

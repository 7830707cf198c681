/*
 * Callback pair: an emoji was picked, or a delete was requested.
 */
package com.renlario.im.ui.teach.live;

import com.renlario.im.vo.emoji.Emoji;

public interface OnEmojiClickListener {
    void onEmojiClick(Emoji emoji);

    void onEmojiDelete();
}

package com.torvalio.widget.emojikeyboard.interfaces;

/**
 * Click on an emoji cell; emoji is null for the delete button and for empty cells.
 */
public interface OnEmojiClickListener<T> {
    void onEmojiClick(T emoji, boolean isDelBtn);
}

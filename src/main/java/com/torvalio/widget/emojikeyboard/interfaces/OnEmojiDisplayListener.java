package com.torvalio.widget.emojikeyboard.interfaces;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Lets the caller draw an emoji cell; emoji is null for the delete button and for empty cells.
 */
public interface OnEmojiDisplayListener<T> {
    void onBindView(int position, ViewGroup parent, RelativeLayout rootView, ImageView iconView, T emoji, boolean isDelBtn);
}

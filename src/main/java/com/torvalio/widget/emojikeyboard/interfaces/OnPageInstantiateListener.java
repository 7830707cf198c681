package com.torvalio.widget.emojikeyboard.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds (or returns the cached) view of one emoji page.
 */
public interface OnPageInstantiateListener<T> {
    View instantiateItem(ViewGroup container, int position, T pageEntity);
}

/*
 * Keeps a list row's root view so subclasses can fill it for each item in bind and find its
 * children.
 */
package com.renlario.im.ui;

import android.view.View;

public abstract class BaseViewHolder<E> {
    private View root;

    public BaseViewHolder(View root) {
        this.root = root;
    }

    public abstract void bind(E item, int position);

    public View getRoot() {
        return root;
    }

    public View findViewById(int res) {
        return root.findViewById(res);
    }
}

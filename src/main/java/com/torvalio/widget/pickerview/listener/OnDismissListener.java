/*
 * Callback that a picker calls on dismissal, passing one object argument.
 */
package com.torvalio.widget.pickerview.listener;

/**
 *
 * Picker选择器消失时回调接口
 *
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}

/*
 * Callback that receives an int index when the selected item changes.
 */
package com.torvalio.widget.pickerview.listener;

/**
 *
 * 条目选择变化监听
 *
 */

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

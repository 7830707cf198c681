package com.torvalio.widget.slidelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons each row of a SlideAndDragListView can slide open, in the order added.
 */
public class Menu {
    private final boolean mWannaOver;
    private final List<MenuItem> mItems = new ArrayList<>();

    /**
     * @param wannaOver whether the row may be slid past the buttons' width (it springs back)
     */
    public Menu(boolean wannaOver) {
        mWannaOver = wannaOver;
    }

    public void addItem(MenuItem item) {
        mItems.add(item);
    }

    public boolean isWannaOver() {
        return mWannaOver;
    }

    /**
     * The items of one side, in the order added.
     */
    List<MenuItem> getItems(int direction) {
        List<MenuItem> side = new ArrayList<>();
        for (MenuItem item : mItems) {
            if (item.direction == direction) {
                side.add(item);
            }
        }
        return side;
    }
}

// Stand-in for QuickSideBar's OnQuickSideBarTouchListener (com.bigkoo.quicksidebar.listener).
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** The finger moved onto another letter; y is the centre of its slot within the bar. */
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}

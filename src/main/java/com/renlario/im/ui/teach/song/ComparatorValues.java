/*
 * Orders LrcInfo entries by ascending lrc_time, so a sorted lyric list plays in time order; equal
 * times compare as 0.
 */
package com.renlario.im.ui.teach.song;

import com.renlario.im.vo.teach.song.LrcInfo;

import java.util.Comparator;

public class ComparatorValues implements Comparator<LrcInfo> {
    @Override
    public int compare(LrcInfo object1, LrcInfo object2) {
        int a1 = (object1).getLrc_time();
        int a2 = (object2).getLrc_time();
        if (a1 < a2)
            return -1;
        else if (a1 > a2)
            return 1;
        else
            return 0;
    }
}

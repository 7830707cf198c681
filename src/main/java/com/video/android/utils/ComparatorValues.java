/*
 * Comparator over lyric entries by their millisecond timestamp.
 */
package com.video.android.utils;

import com.video.android.entity.LrcInfo;

import java.util.Comparator;

/**
 * Orders by lrc_time ascending. Equal times return 0.
 */
public class ComparatorValues implements Comparator<LrcInfo> {
	public int compare(LrcInfo lhs, LrcInfo rhs) {
		int m1 = lhs.getLrc_time();
		int m2 = rhs.getLrc_time();
		// Starting at 0 lets equal times fall through both checks, and comparing instead of
		// subtracting keeps large values from overflowing.
		int result = 0;
		if (m1 > m2)
			result = 1;
		if (m1 < m2)
			result = -1;
		return result;
	}
}

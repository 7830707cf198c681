package com.video.android.utils;

import com.video.android.entity.LrcInfo;

import java.util.Comparator;

/**
 * Orders by lrc_time ascending. Equal times return 1, never 0.
 */
public class ComparatorValues implements Comparator<LrcInfo> {
	public int compare(LrcInfo lhs, LrcInfo rhs) {
		LrcInfo li1 = lhs;
		LrcInfo li2 = rhs;
		int m1 = li1.getLrc_time();
		int m2 = li2.getLrc_time();
		int result = 0;
		if (m1 >= m2)
			result = 1;
		if (m1 < m2)
			result = -1;
		return result;
	}
}

package com.video.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers of the karaoke screens: ids for new recordings, the verdict for a score, list
 * heights inside scroll views, user name check.
 */
public class Utilities {
	private static Utilities instance;

	public static synchronized Utilities getInstance() {
		if (instance == null) {
			instance = new Utilities();
		}
		return instance;
	}

	/** A random id without dashes, the first part of a recording's file name. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The verdict shown beside a score of 0 to 100. */
	public static String getPingjia(int point) {
		if (point >= 90) {
			return "完美！";
		} else if (point >= 80) {
			return "非常棒！";
		} else if (point >= 60) {
			return "不错哦！";
		}
		return "继续加油！";
	}

	/** Letters, digits, underscore and Chinese characters only. */
	public static boolean checkUserName(String name) {
		return name != null && Pattern.matches("[\\w\\u4e00-\\u9fa5]+", name);
	}

	/** Makes a list inside a scroll view as tall as all its rows. */
	public static void setLvHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = height + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		list.setLayoutParams(params);
	}
}

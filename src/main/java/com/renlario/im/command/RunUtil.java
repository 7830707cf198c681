package com.renlario.im.command;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 程序运行状态
 */
public class RunUtil {

	/**
	 * 当前程序是否在前台运行: the top task's activity belongs to this app.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}

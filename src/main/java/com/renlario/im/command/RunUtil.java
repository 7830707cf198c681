/*
 * Tells whether this app is in the foreground by scanning the running processes for one whose name
 * equals the package name and whose importance is foreground.
 */
package com.renlario.im.command;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 程序运行状态
 */
public class RunUtil {

	/**
	 * 当前程序是否在前台运行: this app's process has foreground importance.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The name must equal the package name exactly, so a separate process with a suffixed
			// name never matches.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& context.getPackageName().equals(process.processName)) {
				return true;
			}
		}
		return false;
	}
}

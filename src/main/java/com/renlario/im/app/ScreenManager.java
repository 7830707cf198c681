package com.renlario.im.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 界面栈: the screens that pushed themselves when created (MyApplication.getActivityManager()),
 * newest first; finished screens drop out.
 */
public class ScreenManager {
	private final LinkedList<WeakReference<Activity>> stack = new LinkedList<WeakReference<Activity>>();

	public synchronized void pushActivity(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = stack.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing() || a == activity) {
				it.remove();
			}
		}
		stack.addFirst(new WeakReference<Activity>(activity));
	}
}

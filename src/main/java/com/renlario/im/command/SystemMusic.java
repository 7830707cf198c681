/*
 * Plays the default notification sound once through a Ringtone; when none can be had, nothing
 * plays and nothing is reported.
 */
package com.renlario.im.command;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * 系统提示音
 */
public class SystemMusic {

	/**
	 * Plays the device's default notification sound once.
	 */
	public static void playSystemMusic(Context context) {
		Ringtone rt = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (rt != null) {
			rt.play();
		}
	}
}

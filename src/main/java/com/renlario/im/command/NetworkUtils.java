/*
 * Answers whether the device has a connected active network, and through haveInternet also tells
 * the user with a short toast when it does not. isnetWorkAvilable is the same test under another
 * name; the local IP lookup is handed to the shared common utility.
 */
package com.renlario.im.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态 (旧版界面)
 */
public class NetworkUtils {
	private NetworkUtils() {
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isnetWorkAvilable(Context context) {
		return isConnected(context);
	}

	/** 有网络时 true, 没有时提示并返回 false */
	public static boolean haveInternet(Context context) {
		if (isConnected(context)) {
			return true;
		}
		// Toasts need a Looper on the calling thread, normally the UI thread.
		notWorkToast(context);
		return false;
	}

	public static void notWorkToast(Context context) {
		Toast.makeText(context, "网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
	}

	public static String getLocalIpAddress() {
		return com.torvalio.common.NetworkUtils.getLocalIpAddress();
	}
}

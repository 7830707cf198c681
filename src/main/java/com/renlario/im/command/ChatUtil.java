/*
 * Turns a connection-state type string into a flag. Only "xsauth" yields true and logs; the other
 * listed types, unknown types and null yield false.
 */
package com.renlario.im.command;

import android.util.Log;

public class ChatUtil {
	private static final String TAG = "ChatUtil";

	public static boolean getType(String type) {
		boolean opconnectState = false;
		if ("xsauth".equals(type)) {
			opconnectState = true;
			Log.d(TAG, "认证成功");
		} else if ("xserauth".equals(type)) {

		} else if ("xsreauth".equals(type)) {

		} else if ("xsstart".equals(type)) {

		} else if ("xsstop".equals(type)) {
		}

		return opconnectState;
	}
}

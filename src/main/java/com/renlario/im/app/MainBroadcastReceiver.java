package com.renlario.im.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/** The main screens' receiver of chat and system message notices: each one is handed to the screen's handler (obj: the intent). */
public class MainBroadcastReceiver extends BroadcastReceiver {
	private final Handler handler;

	public MainBroadcastReceiver(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.obtainMessage(0, intent).sendToTarget();
	}
}

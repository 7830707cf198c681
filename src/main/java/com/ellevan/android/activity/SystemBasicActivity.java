/*
 * Base class for activities that send work to a service and get the result back as a broadcast.
 * onCreate removes the title bar, gives each instance an action string from its own toString, and
 * pushes the activity onto the application's activity manager. It registers a receiver for that
 * action only if the subclass asks for one. The receiver passes the reply's requestID and
 * "content" list to the subclass's setReceiverData, then removes the sticky broadcast. The class
 * also provides SD-card checks and builds a storage directory path.
 */
package com.ellevan.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 所有activity父类，方便调用广播。
 * 
 */
public abstract class SystemBasicActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Non-null only when isRegisterReceiver returned true in onCreate, which is why unregistering
	 * checks it first.
	 */
	private SystemBroadcastReceiver dataReceiver;
	Bundle currentBundle = null;
	/**
	 * A subclass may put a dialog here, and onPause dismisses it.
	 */
	public Dialog dialog;
	protected String intentAction;
	protected String[] otherActions = null;
	Utilities utilities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before any content is added, which the base class's onCreate does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		utilities = Utilities.getInstance();
		// Each instance's toString normally differs, so each activity gets its own action and only
		// hears replies to the requests it tagged with getIntentAction.
		intentAction = this.toString();
		if (isRegisterReceiver()) {
			registerBroadcastReceiver();
		}
		MyApplication application = (MyApplication) getApplication();
		application.getActivityManager().pushActivity(this);
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// 以当前activity的toString()作为广播的Action
		intentFilter.addAction(intentAction);
		// 设置优先级
		intentFilter.setPriority(1000);
		dataReceiver = new SystemBroadcastReceiver();
		// Registered on the application context, so it is not tied to this activity. onDestroy
		// must unregister it on that same context.
		MyApplication.getContext().registerReceiver(dataReceiver, intentFilter);
	}

	public String getIntentAction() {
		return intentAction;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 注销定义的广播接收器
	 */
	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void unregisterBroadcastReceiver() {
		if (dataReceiver != null)
			MyApplication.getContext().unregisterReceiver(dataReceiver);

	}

	class SystemBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle dataBundle = intent.getExtras();
			int requestID = dataBundle.getInt("requestID");
			// A missing "content" entry arrives here as null, and RegisterActivity, for one,
			// treats that as a network error.
			@SuppressWarnings("unchecked")
			ArrayList<ActivityContext> data = dataBundle
					.getParcelableArrayList("content");
			setReceiverData(requestID, data);
			// 移除已处理的粘性广播
			MyApplication.getContext().removeStickyBroadcast(intent);
		}
	}

	/**
	 * 一定要注册广播吗？
	 */
	public abstract boolean isRegisterReceiver();

	public abstract void setReceiverData(int requestID, ArrayList<ActivityContext> context);

	/**
	 * 不拦截Touch事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * @param str 目录
	 * @return 路径
	 */
	protected String getPatch(String str) {
		// Stays empty when no card is mounted or when resolving the canonical path throws.
		// Otherwise it becomes the card root plus "/youqusong/", str and a trailing slash, and the
		// directory is created if it is absent.
		String path = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
			path = "";
		} else {
			try {
				String wholePath = Environment.getExternalStorageDirectory().getCanonicalFile()
						.getAbsolutePath();
				path = wholePath + "/youqusong/" + str + "/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 检查SDcard是否存在
	 */
	protected boolean checkSDcard() {
		// Returns true only when external storage is mounted. Otherwise it shows a toast and
		// returns false.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
		} else
			return true;
		return false;
	}
}

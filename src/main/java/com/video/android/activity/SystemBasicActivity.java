/*
 * Gives each screen its own broadcast channel. onCreate builds a per-instance action string and,
 * if the subclass asks, registers a receiver for it on the application context. It also pushes the
 * activity onto the application's activity manager. Replies broadcast to that action carry an int
 * "requestID" and a parcelable "content" list, which the receiver passes to the subclass's
 * setReceiverData. onDestroy unregisters the receiver, onPause dismisses the shared dialog, and
 * two helpers check external storage.
 */
package com.video.android.activity;

import android.app.Activity;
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
import com.renlario.im.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 系统的基类Activity,实现了广播接受者功能
 */
public abstract class SystemBasicActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	public Dialog dialog;
	Bundle currentBundle = null;

	private SystemBroadcastReceiver dataReceiver;
	/**
	 * intentAction is assigned in onCreate, so getIntentAction returns null if called before then.
	 */
	protected String intentAction,otherActions[]=null; //intentAction 服务广播 token
	Utilities utilities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		utilities = Utilities.getInstance();
		// The random UUID keeps the action unique even when two instances print the same toString,
		// e.g. "...UserLoginActivity@1a2b" plus "." plus a fresh UUID.
		intentAction = this.toString() + "." + UUID.randomUUID().toString();
		// This runs inside super.onCreate, before the subclass's own onCreate body, so
		// isRegisterReceiver must not depend on fields the subclass sets later.
		if(isRegisterReceiver()) registerBroadcastReceiver();
		MyApplication application= (MyApplication) getApplication();
		application.getActivityManager().pushActivity(this);
	}
	/**
	 * 注册广播接收者
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(intentAction);
		intentFilter.setPriority(1000);
		dataReceiver=new SystemBroadcastReceiver();
		// Registered on the application context rather than this activity, so it outlives the
		// activity unless onDestroy unregisters it.
		MyApplication.getContext().registerReceiver(dataReceiver, intentFilter);
	}
	public String getIntentAction(){
		return intentAction;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		if(dialog!=null)
			dialog.dismiss();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 销毁广播接受者
	 */
	private void unregisterBroadcastReceiver() {		
		// dataReceiver stays null when the subclass declined registration, and unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if(dataReceiver!=null)
			MyApplication.getContext().unregisterReceiver(dataReceiver);
	}
	/**
	 * @return boolean 是否需要监听服务广播 
	 * */
	public abstract boolean isRegisterReceiver();   
	/**
	 * @param responseID 服务上传过来的唯一标识 ID
	 * @param content 服务器返回过来的数据
	 */
	public abstract void setReceiverData(int responseID,ArrayList<ActivityContext> content);
	class SystemBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int responseID = bundle.getInt("requestID");
			ArrayList<ActivityContext> content = bundle.getParcelableArrayList("content");
			setReceiverData(responseID, content);
			// Removing the sticky copy after handling keeps the same reply from being redelivered
			// when a receiver for this action registers later.
			MyApplication.getContext().removeStickyBroadcast(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onClick(View arg0) {


	}
	/**
	 * 获取sd卡下 /youqusong/path/ 目录的路径，目录不存在时创建；sd卡不存在时返回空字符串
	 *
	 * @param path 子目录名称
	 * @return 目录路径
	 */
	protected String getPatch(String path) {
		// Stays "" if getCanonicalFile throws, so callers get an empty string both when storage is
		// missing and on that error. Example: path "video" gives "<external
		// root>/youqusong/video/", returned whether or not mkdirs succeeds.
		String patch = "";
		// 相等的话表示sd卡存在
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡",5000).show();
			return "";
		} else {
			try {
				patch = Environment.getExternalStorageDirectory()
						.getCanonicalFile().getAbsolutePath()
						+ "/youqusong/" + path + "/";
				File dir = new File(patch);
				if (!dir.exists())
					dir.mkdirs();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return patch;
		}
	}

	/**
	 * 判断是否有SDcard
	 */
	protected boolean checkSDcard() {
		// 相等的话表示sd卡存在
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
			return false;
		} else {
			return true;
		}
	}
}

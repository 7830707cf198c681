/*
 * Runs as a started, unbound Android service that routes group requests to the shared
 * GroupManager. The static Action helpers start it with an extra_group_flag int and, for removal
 * or priority, a group name, and onStartCommand dispatches on that flag. A receiver registered in
 * onCreate handles connection changes, per-group login results and logout requests, keeping
 * GroupStatusManange and GroupManager in step. onDestroy unregisters the receiver and clears the
 * manager.
 */
package com.renlario.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.command.ChatUtil;
import com.renlario.im.service.type.GroupStatusManange;

/**
 * 聊天服务
 *
 */
public class ChatService extends Service {

	public static final String TAG = "ChatService";

	private GroupManager groupManager;

	private GroupStatusManange statusManange;

	@Override
	public void onCreate() {
		super.onCreate();
		// GroupManager is a process-wide singleton, so this is the same instance other callers
		// get; onStartCommand uses it without a null check and relies on onCreate having run
		// first.
		groupManager = GroupManager.getInstance(this);
		statusManange = new GroupStatusManange(this);

		registerBroadcast();
	}

	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		// Pairs with the registration in onCreate; clear() sends leave requests for every known
		// group and empties both group collections before the reference is dropped.
		unregisterReceiver(chatReceiver);
		if (groupManager != null) {
			groupManager.clear();
			groupManager = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int group_flag = ReceiverType.GROUP_DEFAULT;
		try {
			// A null intent throws here and the exception is swallowed, leaving GROUP_DEFAULT;
			// that matches no case, so the call only keeps the service started.
			group_flag = intent.getIntExtra("extra_group_flag",
					group_flag);
		} catch (Exception e) {
		}
		switch (group_flag) {
		case ReceiverType.GROUP_UPDATE:
			groupManager.updateGroupList();
			break;
		case ReceiverType.GROUP_DEL: {
			String delGroupName = intent.getStringExtra("EXTRA_GROUP_NAME");
			if (!TextUtils.isEmpty(delGroupName)){
				groupManager.removeGroup(delGroupName, true);
			}
		}
			break;
		case ReceiverType.GROUP_IMPROVE: {
			String improveGroupName = intent.getStringExtra("EXTRA_GROUP_NAME");
			if (!TextUtils.isEmpty(improveGroupName)){
				// improveGroup returns false when the group is unknown or is not waiting in the
				// login queue, and a join broadcast is then sent for the name directly.
				boolean isImprove=groupManager.improveGroup(improveGroupName);
				if (!isImprove){
					groupManager.LoginGroup(improveGroupName);
				}
			}
		}
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; callers reach it only through
		// startService intents.
		return null;
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.yixun.service.ACTION_CONNECT_CHANGE");
		filter.addAction("com.sns.push.yixun.ACTION_GROUP_CHAT_LOGIN_STATUS");
		filter.addAction("intent.action.ACTION_GROUP_LOGOUT");
		registerReceiver(chatReceiver, filter);
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.sns.yixun.service.ACTION_CONNECT_CHANGE".equals(action)) {
				Logger.d(TAG, "receiver:" + action);
				if (groupManager != null) {
					String type=intent.getExtras().getString("extra_change");
					// ChatUtil.getType maps the extra_change text to connected or not connected.
					// On connect every queued group is joined; on disconnect the status is cleared
					// and all known groups are left and re-queued for the next connect.
					boolean opconnectState= ChatUtil.getType(type);
					if (opconnectState){
						groupManager.Login();
					}else{
						statusManange.clear();
						groupManager.Loginout();
					}
				}
			} else if ("com.sns.push.yixun.ACTION_GROUP_CHAT_LOGIN_STATUS".equals(action)) {
				// A code of 0, which is also the default when the extra is absent, counts as
				// failure: the group is re-queued and addLoginGroup immediately re-sends joins for
				// the whole queue. Any other code is success.
				int code = intent.getIntExtra("GROUP_LOGIN_CODE", 0);
				String groupName = intent
						.getStringExtra("GROUP_LOGIN_GROUP_NAME");
				if (code == 0) {
					groupManager.addLoginGroup(groupName);
					statusManange.loginFailure(groupName);
					Logger.v(TAG, "==登入" + groupName + "聊天室失败!!");
				}else{
					statusManange.loginSuccee(groupName);
					Logger.v(TAG, "==登入" + groupName + "聊天室成功!!");
				}
			} else if ("intent.action.ACTION_GROUP_LOGOUT".equals(action)) {
				statusManange.clear();
				groupManager.Loginout();
			}
		}
	};

	public static void ActionStartService(Context ctx) {
		Intent intent = new Intent(ctx, ChatService.class);
		ctx.startService(intent);
	}

	public static void ActionStopService(Context ctx) {
		Intent intent = new Intent(ctx, ChatService.class);
		ctx.stopService(intent);
	}

	/**
	 * 更新群组
	 */
	public static void ActionUpdateGroup(Context ctx) {
		Intent intent = new Intent(ctx, ChatService.class);
		intent.putExtra("extra_group_flag", ReceiverType.GROUP_UPDATE);
		ctx.startService(intent);
	}

	/**
	 * 删除群组
	 * @param ctx
	 * @param groupname 
	 */
	public static void ActionRemoveGroup(Context ctx,String groupname) {
		Intent intent = new Intent(ctx, ChatService.class);
		intent.putExtra("extra_group_flag", ReceiverType.GROUP_DEL);
		intent.putExtra("EXTRA_GROUP_NAME", groupname);
		ctx.startService(intent);
	}
	
	/**
	 * 提高群优先级
	 */
	public static void ActionImprovePriority(Context ctx,String groupname) {
		Intent intent = new Intent(ctx, ChatService.class);
		intent.putExtra("extra_group_flag", ReceiverType.GROUP_IMPROVE);
		intent.putExtra("EXTRA_GROUP_NAME", groupname);
		ctx.startService(intent);
	}

}

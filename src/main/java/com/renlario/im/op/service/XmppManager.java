/*
 * Keeps one XMPP session for a user alive through a serial task queue. connect() queues a
 * ConnectTask and then a LoginTask, and a task that succeeds calls runTask() to hand the next
 * queued Runnable to the service's TaskSubmitter, so queued tasks run one after another. Failures
 * go to startReconnectionThread(), which asks the login-status API whether the account is signed
 * in elsewhere; if so it opens OtherLoginTipActivity, otherwise startReconnection() empties the
 * queue and queues a delayed connect. Progress is kept in connectState and also saved as a state
 * string through SnsService.
 */
package com.renlario.im.op.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.listener.PersistentConnectionListener;
import com.renlario.im.op.listener.SNSMessageManager;
import com.renlario.im.ui.OtherLoginTipActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppManager {
	private static final String LOGTAG = "xdyLog.XMPP.XmppManager";

	private static final int PORT = 5222;
	private static final String HOST = "xmpp.example";
	/**
	 * Static, so each new XmppManager overwrites it for all instances; it is set in the
	 * constructor and sent both as the login resource and in the login-status query.
	 */
	private static String XMPP_RESOURCE_NAME; 
	private String username;
	private String password;
	private String userId;
	/**
	 * Tasks waiting behind the one in flight, run head first; every access synchronizes on the
	 * list itself.
	 */
	private List<Runnable> taskList;
	/**
	 * True while a submitted task has not yet called runTask(); addTask() submits directly only
	 * when this is false and the queue is empty.
	 */
	private boolean running;
	private Future<?> futureTask;
	private XMPPConnection connection;
	private SnsService snsService;
	private ConnectionListener connectionListener;
	private SNSMessageManager snsMessageLisener;
	private SnsService.TaskSubmitter taskSubmitter;
	private SnsService.TaskTracker taskTracker;
	/**
	 * Bound to the main looper, so Runnables posted through getHandler() run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Starts at 0 before any task runs, then is 1 during connect, 2 during login, 3 once logged
	 * in, and 12 after a login error whose message contains 401.
	 */
	private int connectState = 0;
	public static final int XMPP_CONNECT_STATE = 1;
	public static final int XMPP_LOGINING_STATE = 2;
	public static final int XMPP_LOGINED_STATE = 3;
	public static final int XMPP_AUTH_ERR = 12;

	public Handler getHandler() {
		return handler;
	}

	private XmppManager(SnsService service) {
		this.running = false;
		this.snsService = service;
		this.taskSubmitter = service.getTaskSubmitter();
		this.taskTracker = service.getTaskTracker();
		taskList = new ArrayList<Runnable>();
		// Turns on Smack's debug output for connections made after this point.
		System.setProperty("smack.debugEnabled", "true");
	}

	public XmppManager(SnsService service, String username, String userId,
			String password, MyApplication myapp) {
		this(service);
		this.userId = userId;
		this.username = username;
		this.password = password;
		Logger.v(LOGTAG, "登录用户信息" + "username:" + username);
		// Picks the resource name: the device ID first; if that is empty, "wifi" plus the Wi-Fi
		// MAC with colons stripped (00:11:22:33:44:55 becomes wifi001122334455); if there is no
		// Wi-Fi info, the fixed name CHAT.
		TelephonyManager tm = (TelephonyManager) getSnsService()
				.getSystemService(Context.TELEPHONY_SERVICE);
		XMPP_RESOURCE_NAME = tm.getDeviceId();
		if (TextUtils.isEmpty(XMPP_RESOURCE_NAME)) {
			WifiManager wifimanage = (WifiManager) myapp
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (wifimanage == null) ? null : wifimanage
					.getConnectionInfo();
			if (info != null) {
				XMPP_RESOURCE_NAME = "wifi"
						+ info.getMacAddress().replace(":", "");
			} else {
				XMPP_RESOURCE_NAME = "CHAT";
			}
		}
		Logger.v(LOGTAG, HOST + ":" + PORT + "(" + XMPP_RESOURCE_NAME + ")");
		// Both listeners are built now but attached to a connection only in loginSuccess().
		this.connectionListener = new PersistentConnectionListener(this);
		this.snsMessageLisener = new SNSMessageManager(this);
	}

	// 登陆 连接
	public void connect() {
		Logger.d(LOGTAG, "connect()...");
		// Queues connect and then login; nothing starts at once if another task still holds the
		// queue.
		submitLoginTask();
	}

	// 断开 连接
	public void disconnect() {
		Logger.d(LOGTAG, "disconnect()...");
		// The state is saved before the disconnect task is queued, so readers see it even while
		// that task waits its turn.
		getSnsService().saveXmppType(XmppTypeManager.XmppType.XMPP_STATE_REAUTH);
		terminatePersistentConnection();
	}

	public Future<?> getFutureTask() {
		return futureTask;
	}

	public List<Runnable> getTaskList() {
		return taskList;
	}

	// 判断是否已经连接
	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public SNSMessageManager getSnsMessageLisener() {
		return snsMessageLisener;
	}

	// 判断认证是否连接成功
	public boolean isAuthenticated() {
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * 查询账号是否已在其他设备登录,否则重新连接
	 */
	public void getisLoginStatus(String fuid, final String userId,
			final Boolean isReconnection) {
		// On a first failure the service flag is set and reconnection begins at once; the status
		// query still runs, but its callbacks return early for this call, so only later calls,
		// with the flag already true, let the server's answer decide.
		if (isReconnection == false) {
			getSnsService().SetIsReconnection(true);
			startReconnection();
		}
		PanLvApi.ClientAjaxCallback mAjaxCallBack = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (isReconnection == false) {
					return;
				}
				String data = ErrorCode.getObjectData(content);
				Logger.v(LOGTAG + "data", "data:" + data);
				if (TextUtils.isEmpty(data)) {
					startReconnection();
					return;
				}
				JSONObject jsn = null;
				try {
					jsn = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If data is not valid JSON, jsn stays null and the else branch reconnects.
				if (jsn != null && jsn.has("loginStatus")) {
					String loginstaus = JSON.parseObject(data).getString(
							"loginStatus");
					// Only a loginStatus of "1" is treated as signed in elsewhere; then no
					// reconnect starts and the tip screen is shown with the reported loginTime.
					if (TextUtils.isEmpty(loginstaus)
							|| !loginstaus.equals("1")) {
						startReconnection();
						return;
					}
					String  loginTime= JSON.parseObject(data).getString(
							"loginTime");
					//弹出提示消息
					Context context = getSnsService();
					Intent localIntent = new Intent(context, OtherLoginTipActivity.class);
					localIntent.putExtra("loginTime", loginTime);
					localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(localIntent);
					
				} else {
					startReconnection();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// 容错
				if (isReconnection == false) {
					return;
				}
				startReconnection();
			}
		};
		PaintApi paintApi = new PaintApi();
		paintApi.GetLoginStatusAction(fuid, userId, XMPP_RESOURCE_NAME,
				mAjaxCallBack);
	}

	/**
	 * 开始重新连接XMPP服务端
	 */
	public void startReconnectionThread() {
		// The service's flag tells getisLoginStatus whether this is a first failure (false) or a
		// repeat (true).
		Boolean isReconnection = getSnsService().GetIsReconnection();
		Logger.v("xdyLog.XMPP.XmppManager", "isReconnection:" + isReconnection);
		getisLoginStatus(getUsername(), getUserId(), isReconnection);
	}

	/**
	 * 开始重新连接XMPP服务端
	 */
	public void startReconnection() {
		Logger.d(LOGTAG, "重新连接");
		// Drops every queued task, including a LoginTask left waiting after a failed connect, and
		// resets the tracker's count to the queue size, now 0.
		synchronized (taskList) {
			taskList.clear();
			taskTracker.count = taskList.size();
		}
		// When this is called from a failing task, running is still true, so addTask() only queues
		// this Runnable and the runTask() call below submits it.
		addTask(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				Logger.d(LOGTAG, "开始连接");
				// connect() queues behind this task because running is still true, and runTask()
				// then starts the ConnectTask.
				XmppManager.this.connect();
				XmppManager.this.runTask();
			}
		});
		runTask();
	}

	public void terminatePersistentConnection() {
		Logger.d(LOGTAG, "terminatePersistentConnection()...");

		// Runs in queue order, so a disconnect waits for any connect or login ahead of it; it
		// calls runTask() whether or not a connection existed.
		addTask(new Runnable() {
			final XmppManager xmppManager = XmppManager.this;

			public void run() {
				if (xmppManager.isConnected()) {
					Logger.d(LOGTAG, "terminatePersistentConnection()... run()");
					xmppManager.getConnection().disconnect();
				}
				xmppManager.runTask();
			}
		});
	}

	/**
	 * Called by each task when it is done: clears the running flag, submits the head of the queue
	 * if there is one, and lowers the tracker once for the finished task; a null Future from the
	 * submitter lowers it once more for the task that never started.
	 */
	public void runTask() {
		Logger.d(LOGTAG, "runTask()...");
		synchronized (taskList) {
			running = false;
			futureTask = null;
			if (!taskList.isEmpty()) {
				Runnable runnable = taskList.get(0);
				taskList.remove(0);
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					taskTracker.decrease();
				}
			}
		}
		taskTracker.decrease();
		Logger.d(LOGTAG, "runTask()...done");
	}

	private void submitConnectTask() {
		Logger.d(LOGTAG, "submitConnectTask()...");
		addTask(new ConnectTask());
	}

	private void submitLoginTask() {
		Logger.d(LOGTAG, "submitLoginTask()...");
		submitConnectTask();
		addTask(new LoginTask());
	}

	/**
	 * Counts the task first, then submits it at once when the queue is idle and empty, or appends
	 * it to wait for runTask().
	 */
	private void addTask(Runnable runnable) {
		Logger.d(LOGTAG, "addTask(runnable)...");

		taskTracker.increase();

		synchronized (taskList) {
			if (taskList.isEmpty() && !running) {
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					taskTracker.decrease();
				}
			} else {
				taskList.add(runnable);

			}
		}
		Logger.d(LOGTAG, "addTask(runnable)... done");
	}

	public SnsService getSnsService() {
		return snsService;
	}

	/**
	 * 登陆成功以后,添加消息监听listener
	 */
	private void loginSuccess() {
		// Runs on the login task's thread before runTask(), so the listeners are attached before
		// any later queued task starts.
		connectState = XmppManager.XMPP_LOGINED_STATE;
		getSnsService().saveXmppType(XmppTypeManager.XmppType.XMPP_STATE_AUTHENTICATION);
		if (getConnectionListener() != null) {
			getConnection().addConnectionListener(getConnectionListener());
		}
		getConnection().getChatManager().addChatListener(this.snsMessageLisener);
	}

	public int getConnectState() {
		return connectState;
	}

	/**
	 * xmpp 连接线程
	 */
	private class ConnectTask implements Runnable {

		final XmppManager xmppManager;

		private ConnectTask() {
			super();
			xmppManager = XmppManager.this;
		}

		public void run() {
			Logger.i(LOGTAG, "ConnectTask.run()...");
			// When the current connection is still connected, no new one is built and the queue
			// just advances.
			connectState = XmppManager.XMPP_CONNECT_STATE;
			if (!xmppManager.isConnected()) {
				// Create the configuration for this new connection
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						HOST, PORT);
				// TLS is used when the server offers it; SASL authentication is on and stream
				// compression is off.
				connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				connConfig.setSASLAuthenticationEnabled(true);
				connConfig.setCompressionEnabled(false);
				// The manager reconnects itself (startReconnectionThread); Smack's own reconnection
				// would bring a replaced connection back after its service stopped.
				connConfig.setReconnectionAllowed(false);
				XMPPConnection connection = new XMPPConnection(connConfig);
				// Stored before connect(), so isConnected() and LoginTask see this new connection
				// even if connecting fails.
				xmppManager.setConnection(connection);

				try {
					// Connect to the server
					connection.connect();
					xmppManager.runTask();
					Logger.i(LOGTAG, "XMPP connected successfully");
				} catch (XMPPException e) {
					Logger.e(LOGTAG, "XMPP connection failed", e);
					// The queue is not advanced here; the reconnect path decides what runs next.
					startReconnectionThread();
				}
			} else {
				Logger.i(LOGTAG, "XMPP connected already");
				xmppManager.runTask();
			}
		}
	}

	/**
	 * xmpp 登陆线程
	 */
	private class LoginTask implements Runnable {

		final XmppManager xmppManager;

		private LoginTask() {
			super();
			xmppManager = XmppManager.this;
		}

		public void run() {
			Logger.i(LOGTAG, "LoginTask.run()...");
			connectState = XmppManager.XMPP_LOGINING_STATE;
			if (!xmppManager.isAuthenticated()) {
				try {
					xmppManager.getConnection().login(
							xmppManager.getUsername(),
							xmppManager.getPassword(), XMPP_RESOURCE_NAME);
					Logger.d(LOGTAG, "Loggedn in successfully");
					loginSuccess();
					xmppManager.runTask();
				} catch (XMPPException e) {
					Logger.e(LOGTAG, "LoginTask.run()... xmpp error");
					Logger.e(LOGTAG,
							"Failed to login to xmpp server. Caused by: "
									+ e.getMessage());
					// Any error message containing 401 counts as bad credentials, so state 12 and
					// the AUTHERR value are saved, yet a reconnect still follows.
					String INVALID_CREDENTIALS_ERROR_CODE = "401";
					String errorMessage = e.getMessage();
					if (errorMessage != null
							&& errorMessage
									.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
						connectState = XmppManager.XMPP_AUTH_ERR;
						getSnsService().saveXmppType(XmppTypeManager.XmppType.XMPP_STATE_AUTHERR);
					}
					xmppManager.startReconnectionThread();
				} catch (Exception e) {
					Logger.e(LOGTAG, "LoginTask.run()... other error");
					Logger.e(LOGTAG,
							"Failed to login to xmpp server. Caused by: "
									+ e.getMessage());
					xmppManager.startReconnectionThread();
				}

			} else {
				Logger.i(LOGTAG, "Logged in already");
				// Already logged in: the queue advances first, then the state is set to 3 and
				// saved.
				xmppManager.runTask();
				connectState = XmppManager.XMPP_LOGINED_STATE;
				getSnsService().saveXmppType(XmppTypeManager.XmppType.XMPP_STATE_AUTHENTICATION);
			}
		}
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}
}

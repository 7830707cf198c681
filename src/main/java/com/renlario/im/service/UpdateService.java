/*
 * Downloads an app update APK into the download folder on external storage, shows progress in a
 * notification, then opens the system installer. onStartCommand reads the URL, version and
 * isForceClose extras, builds the file paths, posts the notification and starts a worker thread.
 * The thread either reuses an existing versioned APK whose version code and signature match, or
 * downloads to a temporary file, renames it and checks its signature. It then posts DOWN_OK or
 * DOWN_ERROR to a main-thread Handler, which updates the notification and launches the install
 * intent. When isForceClose is "1", progress steps and completion are also broadcast.
 */
package com.renlario.im.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.torvalio.common.NetworkUtils;
import com.renlario.im.Logger;
import com.renlario.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateService extends Service {
	private static final String TAG = "xdyLog.UpdateService";
	/**
	 * The paths below are set in onStartCommand. downFile is the temporary download target;
	 * newFile adds the version to the name and is what gets installed.
	 */
	private File updateDir = null;
	private File downFile = null;
	private File newFile = null;
	private String newFileName = null;
	private Intent updateIntent;
	private NotificationManager notificationManager;	
	/**
	 * One id is used for the start, progress, result and cancel of the same notification.
	 */
	private int notification_id = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	/**
	 * These fields are static, so every start command overwrites them for the whole class.
	 */
	private static String down_url = "";
	private static String version = "";
	private static String isForceClose = "0";
	private NotificationCompat.Builder mNotiBuilder;
	/**
	 * 10*60*1000 = 600000 ms, or ten minutes, used for both the connect and read timeouts.
	 */
	private static final int TIMEOUT = 10*60*1000;
	private String app_name;

	RemoteViews contentView;

	/**
	 * 根据APK路径获取APK的版本
	 * @param apkFileName   apk路径
	 */
	private String getAPKVersion(String apkFileName){
		// Returns "0" when the archive cannot be parsed, so it matches the version extra only if
		// that extra is "0".
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		//得到apk的相关信息
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFileName, PackageManager.GET_ACTIVITIES);
		if(packageInfo != null){
			versionCode = packageInfo.versionCode;
		}
		return String.valueOf(versionCode);
	}

	/**
	 * 判断APK的包名和签名是否与当前应用一致
	 * @param apkFileName   apk路径
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedAsThisApp(String apkFileName){
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFileName, PackageManager.GET_SIGNATURES);
		// Fails when the archive cannot be read, has no signatures, or declares a package name
		// other than this app's.
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)){
			return false;
		}
		try {
			PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(selfInfo.signatures == null || selfInfo.signatures.length == 0){
				return false;
			}
			// Compares the two as sets: order is ignored, but both must hold exactly the same
			// signatures.
			return new HashSet<Signature>(Arrays.asList(selfInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * 判断某个服务是否正在运行的方法
	 * @param mContext
	 * @param className 服务的完整类名（包名+类名）
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= activityManager.getRunningServices(30);
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				Logger.v(TAG, "UpdateService isRunning,className:"+className+" servicesize:"+serviceList.size()+" curservice:"+i);
				break;
			}
		}
		return isRunning;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.v(TAG, "UpdateService onStartCommand("+startId+")");

		// Any exception, such as a null intent, is only printed, and stopSelf is not called on
		// that path.
		try {
			app_name = getResources().getString(R.string.app_name);
			down_url = intent.getStringExtra("url");
			version = intent.getStringExtra("version");
			isForceClose = intent.getStringExtra("isForceClose");
			Logger.v(TAG, "app_name:"+app_name+" down_url:"+down_url+" version:"+version);
			// 判断SD卡是否存在
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Logger.v(TAG,"SD卡不存在,不允许升级");
				stopSelf();
			} else {
				updateDir = new File(Environment.getExternalStorageDirectory().getPath()+"/download");
				downFile = new File(updateDir + "/" + app_name + ".apk");
				// For example, app name "X" and version "12" give ".../download/X.apk" as the
				// temporary file and ".../download/X12.apk" as the final file.
				newFileName = updateDir + "/" + app_name + version + ".apk";
				newFile = new File(newFileName);
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if(downFile.exists()){
					Logger.v(TAG,app_name+".apk存在,删除");
					downFile.delete();
				}
				// Must run before createThread, because both the download loop and the Handler use
				// notificationManager and mNotiBuilder.
				createNotification();
				createThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The system does not recreate this service after killing it, so an interrupted update
		// must be started again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Logger.v(TAG, "UpdateService onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private boolean isHasInstallPermissionWithO(Context context) {
		if (context == null) {
			return false;
		}
		// canRequestPackageInstalls exists only from API 26; the Handler calls this only under an
		// Android O check.
		return context.getPackageManager().canRequestPackageInstalls();
	}

	private void startInstallPermissionSettingActivity(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent();
		// The package: Uri opens the settings entry for this app specifically.
		Uri packageURI = Uri.parse("package:"+context.getPackageName());
		intent.setData(packageURI);
		// 从非Activity的Context启动需要新任务栈
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//注意这个是8.0新API
			intent.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			context.startActivity(intent);
		} else {
			intent.setAction("android.settings.SECURITY_SETTINGS");
			context.startActivity(intent);
		}
		Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();

	}


	public void createThread() {
		// Created on the thread that calls createThread, which is the main thread when reached
		// from onStartCommand. This lets handleMessage show toasts and start activities.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					Logger.v(TAG, "下载完成");
					// A null isForceClose, or any value other than "1", skips the finish
					// broadcast.
					if(!TextUtils.isEmpty(isForceClose)&&isForceClose.equals("1"))
						getBaseContext().sendBroadcast(new Intent("intent.action.ACTION_UPDATE_FINISH"));
					// stopSelf only asks the service to stop; the rest of this message is still
					// handled using the service's fields.
					stopSelf();
					mNotiBuilder.setContentText("下载完成");
					mNotiBuilder.setProgress(0,0,false);
					notificationManager.notify(notification_id, mNotiBuilder.build());
					
					Logger.i(TAG, newFile.getAbsolutePath());
					// If the file is missing, a toast is shown and the "download complete"
					// notification is left in place.
					if(!newFile.exists()) {
						Toast.makeText(getBaseContext(), "下载的安装包不存在",
								Toast.LENGTH_SHORT).show();
						break;
					}

					Intent intentInstall = new Intent();
					intentInstall.setAction(Intent.ACTION_VIEW);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Without install permission it opens the settings screen and returns. The
						// installer is not launched and the notification is not cancelled.
						if (!isHasInstallPermissionWithO(UpdateService.this.getBaseContext())) {
							startInstallPermissionSettingActivity(UpdateService.this.getBaseContext());
							return;
						}
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上，适配
						intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The authority is the package name plus ".fileProvider" and must match a
						// FileProvider registered under that name; the read grant lets the
						// installer open the content Uri.
						Uri apkUri = FileProvider.getUriForFile(UpdateService.this.getBaseContext(), getApplicationInfo().packageName + ".fileProvider", newFile);
						intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intentInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
					} else {
						// Below Android 7.0 a plain file Uri is passed to the installer.
						intentInstall.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
						intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					getBaseContext().startActivity(intentInstall);
					//去掉通知栏
					notificationManager.cancel(notification_id);
					break;
				case DOWN_ERROR:
					Logger.v(TAG, "下载失败");
					stopSelf();
					mNotiBuilder.setContentText("下载失败");
					mNotiBuilder.setProgress(0,0,false);
					notificationManager.notify(notification_id, mNotiBuilder.build());
					break;
				default:
					Logger.v(TAG, "stopService");
					stopSelf();
					break;
				}
			}
		};
		// One Message is shared by every branch of run, and each branch sends it once.
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An existing versioned file is reused only if its version code string equals
					// the version extra and its signature matches this app. Otherwise it is
					// deleted and downloaded again.
					if(newFile.exists()) {
						String code = getAPKVersion(newFileName);
	                     if(version.equals(code) && isSignedAsThisApp(newFileName)) {
	                    	 Logger.i(TAG, "文件已存在，直接安装");
	                    	 message.what = DOWN_OK;
	 						handler.sendMessage(message);
	 						return;
	                     }else{
							 Logger.i(TAG, "文件已存在CODE:"+code+"与"+version+"不匹配，删除重新下载");
	                    	 newFile.delete();
	                     }
					}
					// The return value is the number of bytes written; 0 means nothing was
					// received.
					long length = downloadUpdateFile(down_url,downFile.getAbsolutePath());
					if (length == 0) {
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					} else {
						downFile.renameTo(newFile);
						// The signature is checked on the renamed file, and a mismatch deletes it
						// and reports DOWN_ERROR.
						if (isSignedAsThisApp(newFileName)) {
							message.what = DOWN_OK;
						} else {
							Logger.i(TAG, "安装包签名与当前应用不一致，删除");
							newFile.delete();
							message.what = DOWN_ERROR;
						}
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}


	public void createNotification() {
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiBuilder = new NotificationCompat.Builder(this);
		mNotiBuilder.setSmallIcon(com.renlario.im.R.drawable.ic_launcher)
		        .setTicker("开始下载")
		        .setAutoCancel(false)
		        .setContentTitle("下载"+app_name);
		// Posts the first notification with a title and no progress bar; progress is added during
		// the download.
		notificationManager.notify(notification_id,mNotiBuilder.build());
	}

	public long downloadUpdateFile(String down_url,String file) throws Exception {
		Logger.v(TAG,"开始下载file:"+file);
		int progress = 0;
		int totalSize = 0;
		int i = 0;
		URL url = new URL(down_url);
		HttpURLConnection httpConnection = (HttpURLConnection) url
				.openConnection();
		httpConnection.setConnectTimeout(TIMEOUT);//设置连接主机超时（单位：毫秒）
		httpConnection.setReadTimeout(TIMEOUT);//设置从主机读取数据超时（单位：毫秒）
		httpConnection.setRequestProperty("User-Agent", "NetFox");
		// getContentLength gives -1 when the server sends no length.
		totalSize = httpConnection.getContentLength();
		// Holds the number of bytes in one percent. For example, 2,000,000 bytes gives 20000. An
		// unknown length (-1) or fewer than 100 bytes gives 0, so every read then counts as a
		// step.
		int fivepercent = totalSize/100;
		Logger.v(TAG,"数据总长度totalSize:"+totalSize);
		// Only 404 is rejected here. Other error codes make getInputStream throw instead.
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		InputStream is = httpConnection.getInputStream();
		// Passing false truncates any existing file rather than appending to it.
		FileOutputStream fos = new FileOutputStream(file, false);
		byte buffer[] = new byte[1024];
		int readsize = 0;
		while (true) {
			try{
				readsize = is.read(buffer);
			}catch(Exception ex){
				Logger.v(TAG, "获取数据异常,已下载 :"+progress+"总共:"+totalSize);
				while (true) {
					Thread.sleep(5000);
					if (NetworkUtils.isnetWorkAvilable(getBaseContext())) {
						Logger.v(TAG, "网络已正常继续下载");
						try {
							httpConnection.disconnect();
							httpConnection = (HttpURLConnection) url.openConnection();
							httpConnection.setRequestProperty("User-Agent", "NetFox");
							// The second plus is unary, so this builds a header such as
							// "bytes=1234-", starting right after the bytes already written.
							httpConnection.setRequestProperty("RANGE", "bytes=" + + progress + "-");

							if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
								throw new Exception("fail!");
							}
							is=httpConnection.getInputStream();
						} catch (Exception e) {
							Logger.v(TAG, "连接失败");
							// A failed reconnect is rethrown to the worker thread, whose catch
							// block reports DOWN_ERROR.
							throw e;
						}
						break;
					}
					Logger.v(TAG, "网络异常,等待正常后继续下载");
				}
				// 重新连接后继续读取
				continue;
			}
			if (readsize == -1) {
				Logger.v(TAG, "获取数据结束");
				break;
			} else {
				fos.write(buffer, 0, readsize);
				progress += readsize;
				// i is the next percent step. At most one step is counted per read, so with 20000
				// bytes per percent, a single large read past several thresholds raises i by only
				// one.
				if(progress>=fivepercent*i){
					Logger.v(TAG, "已下载:"+progress+"("+i+"%)");
					mNotiBuilder.setProgress(100, i, false);
					notificationManager.notify(notification_id, mNotiBuilder.build());
					if(!TextUtils.isEmpty(isForceClose)&&isForceClose.equals("1")) {
						// "step" carries i, the percent value shown in the notification for this
						// update.
						Intent intent = new Intent("intent.action.ACTION_UPDATE_STEP");
						intent.putExtra("step", i);
						getBaseContext().sendBroadcast(intent);
					}
					i++;
				}
			}
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		is.close();
		fos.close();
		// Returns the total bytes written, including parts received after a reconnect.
		return progress;
	}
}

/*
 * Downloads the audio file for one competition song item to external storage, records it in the
 * local downloads database and then tells the background data service that the download finished.
 * The constructor starts a worker thread at once. That thread updates the shared SongVo at the
 * given list position, setting its download state, percent value and percent text, and posts
 * messages to a UI-thread Handler that refreshes the adapter. isDown moves 1 → 2 on success, or to
 * 0 on any exception.
 */
package com.video.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ellevan.android.activity.SystemBasicActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.service.SystemDataService;
import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.SongVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * 大赛专用
 * 
 * **/

public class UploadUtils_Competition {
	/**
	 * Message codes sent from the download thread to mHandler; all three currently lead to the
	 * same adapter refresh.
	 */
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private final static int DOWNLOAD_ERROR = 3;

	/**
	 * Name of the folder under /youqusong/ on external storage that getPatch builds; it arrives as
	 * the filetype argument.
	 */
	private String mSavePath;
	private int progress;
	private String[] downLoadAddress;
	private BaseAdapter mAdapter;
	private List<SongVo> downloadVosList;
	private Context context;
	/**
	 * Index into downloadVosList of the item whose state, progress value and percent text the
	 * thread writes.
	 */
	private int position;
	private int type;
	private String uid;
	private String resid;
	private String singId;
	private String creTime;

	/**
	 * Stores the arguments and starts the download immediately. mHandler is a field initializer,
	 * so it is built before this body runs and already exists when the thread starts. uid, resid,
	 * singId and creTime are used only in the service request sent after a finished download.
	 */
	public UploadUtils_Competition(Context context, BaseAdapter adapter,
			List<SongVo> downloadVosList, int position, String filetype,
			String[] downLoadAddress, int type,String uid,String resid,String singId,String creTime) {
		this.context = context;
		this.mAdapter = adapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		this.mSavePath = filetype;
		this.downLoadAddress = downLoadAddress;
		this.type = type;
		this.uid=uid;
		this.resid=resid;
		this.singId=singId;
		this.creTime=creTime;

		new downloadApkThread().start();
	}

	/**
	 * 获取外部存储路径
	 * 
	 * @param localPath
	 * @return
	 */
	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		// Returns "" and shows a toast when storage is not mounted. Otherwise it builds, for
		// example, <storage root>/youqusong/music/ for localPath "music" and creates missing
		// folders. The trailing slash lets callers append a file name directly.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String path = "";
		if (!sdCardExist) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		} else {
			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/youqusong/" + localPath + "/";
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
	 * Created with the Looper of the thread that builds this object, so the object must be built
	 * on a thread that has one, normally the UI thread. The worker posts here because adapter
	 * refreshes belong on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mAdapter.notifyDataSetChanged();
				break;
			case DOWNLOAD_FINISH:
				mAdapter.notifyDataSetChanged();
				break;
			case DOWNLOAD_ERROR:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sums content lengths first, then streams the file while publishing whole-percent progress,
	 * writes the database row, marks the item done and starts the service. Any exception resets
	 * isDown to 0 and posts DOWNLOAD_ERROR.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				downloadVosList.get(position).setIsDown(1);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = getPatch(mSavePath);
					// Server prefix from resources; every address in downLoadAddress is a path
					// appended to it.
					String ipAddress=MyApplication.getContext().getString(R.string.internet_ip_2);
					URL url;
					HttpURLConnection conn = null;
					int length = 0;
					// This first pass only connects to read the content length, so the total is
					// known before any bytes arrive; the loop covers index 0 only.
					for (int j = 0; j < 1; j++) {
						if (downLoadAddress[j] == null) {

						} else {
							url = new URL(
									ipAddress
									+ downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							length += conn.getContentLength();
							conn.disconnect();
						}
					}

					int count = 0;
					for (int j = 0; j < 1; j++) {
						if (downLoadAddress[j] == null) {

						} else {
							url = new URL(
									ipAddress
									+ downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							File file = new File(mSavePath);
							if (!file.exists()) {
								file.mkdir();
							}
							// The saved file takes the last path segment of the address; for
							// example, "a/b/song.aac" becomes "song.aac" inside sdpath.
							String[] temp = downLoadAddress[j].split("/");
							File apkFile = new File(sdpath,
									temp[temp.length - 1]);
							FileOutputStream fos = new FileOutputStream(apkFile);
							int numread;
							byte buf[] = new byte[1024];

							while (true) {
								numread = is.read(buf);
								if (numread == -1) {
									fos.flush();
									break;
								}
								count += numread;

								// Percent of the total from the first pass; for example, 51200 of
								// 102400 bytes gives 50. The item and the handler are touched only
								// when this whole number changes, so UI messages stay near one per
								// percent.
								progress = (int) (((float) count / length) * 100);
								int progresslen = downloadVosList.get(position)
										.getProgressLength();
								if (progresslen != progress) {
									downloadVosList
											.get(position)
											.setProgressLength(
													(progress));
									
									downloadVosList
									.get(position)
									.setDownpoint(
											progress+"%");
									
									Logger.v("xdyLog.KG","---progress"+progress+"---");
									mHandler.sendEmptyMessage(DOWNLOAD);
								}
								fos.write(buf, 0, numread);

							}
							fos.close();
							is.close();
							conn.disconnect();
						}
					}

					DBManager db = new DBManager(context);
					UserDown ud = new UserDown();

					// Rebuilds the path the file was written to, sdpath plus the last segment, and
					// stores it as the accompany path.
					if (downLoadAddress[0] == null) {

					} else {

						String[] temp = downLoadAddress[0].split("/");
						String aacp = sdpath + temp[temp.length - 1];
						ud.setAccompany_path(aacp);
					}

					ud.setSonger(downloadVosList.get(position).getUsername());
					ud.setName(downloadVosList.get(position).getWkName());
					ud.setData_id(downloadVosList.get(position).getSingId());
					ud.setIsMusic(1);

					db.addDown(ud, type);
					db.closeDB();

					// Set only after addDown and closeDB have returned, so the done state follows
					// a stored row.
					downloadVosList.get(position).setIsDown(2);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					
					//下载完成，通知后台服务
					HashMap<String,Object> map= new HashMap<String,Object>();
					map.put("uid", uid);
					map.put("resid",resid);
					map.put("singId", singId);
					map.put("creTime", creTime);
					
					// Sends the four ids to SystemDataService as a request under requestID 15.
					// context must be a SystemBasicActivity for the cast below; otherwise the
					// exception lands in the catch block.
					ActivityContext request = new ActivityContext();
					request.setMap(map);
					Intent requestIntent= new Intent(context,
							SystemDataService.class);
					Bundle dataBundle = new Bundle();
					dataBundle.putInt("requestID", 15);
					dataBundle.putString("action", ((SystemBasicActivity)context).getIntentAction());
					dataBundle.putParcelable("request", request);
					requestIntent.putExtras(dataBundle);
					context.startService(requestIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network, file, database and cast failures all end here and put the item back to
				// state 0.
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}

	}

}

/*
 * Downloads the two files for one fan-circle item: index 0 is the original track and index 1 is
 * the lyrics. It then stores both local paths in the downloads database. The constructor starts a
 * worker thread that writes progress into the MR_FanCricleDownloadVo at the given position and
 * posts messages to a UI-thread Handler that refreshes the adapter. Success sets isDown to 2, and
 * any exception sets it to 0.
 */
package com.video.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 
 * 
 * 粉丝版下载
 * 
 * **/

public class UploadUtils_fan {
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private final static int DOWNLOAD_ERROR = 3;

	private String mSavePath;
	private int progress;
	/**
	 * Must hold at least two entries. Index 0 becomes the original path and index 1 the lyrics
	 * path; a null entry is skipped in every pass.
	 */
	private String[] downLoadAddress;
	private BaseAdapter mAdapter;
	private List<MR_FanCricleDownloadVo> downloadVosList;
	private Context context;
	private int position;
	private int type;

	/**
	 * Stores the arguments and starts the download. mHandler already exists because field
	 * initializers run before this body.
	 */
	public UploadUtils_fan(Context context, BaseAdapter adapter,
			List<MR_FanCricleDownloadVo> downloadVosList, int position,
			String filetype, String[] downLoadAddress, int type) {
		this.context = context;
		this.mAdapter = adapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		this.mSavePath = filetype;
		this.downLoadAddress = downLoadAddress;
		this.type = type;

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
		// Gives "" with a toast when storage is unmounted; otherwise it gives <storage
		// root>/youqusong/<localPath>/ with a trailing slash and creates the folders.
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
	 * Bound to the constructing thread's Looper; the worker posts here so that adapter refreshes
	 * run on that thread.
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
	 * Unlike the other downloaders in this package, it does not set isDown to 1 before starting.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = getPatch(mSavePath);
					String ipAddress=MyApplication.getContext().getString(R.string.internet_ip_2);
					URL url;
					HttpURLConnection conn = null;
					int length = 0;
					// Summing both lengths makes progress span the two files together. With a 300
					// KB original and 100 KB of lyrics, the percent reads 75 once the first file
					// is done.
					for (int j = 0; j < 2; j++) {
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

					// count is not reset between files, so the percent carries on from where the
					// first file stopped.
					int count = 0;
					for (int j = 0; j < 2; j++) {
						if (downLoadAddress[j] == null) {

						} else {
							url = new URL(
									ipAddress
									+ downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							// getInputStream opens the connection itself, so no separate connect
							// call is needed here.
							InputStream is = conn.getInputStream();
							File file = new File(mSavePath);
							if (!file.exists()) {
								file.mkdir();
							}
							// The local name is the address's last path segment, saved inside
							// sdpath.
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

								// Whole percent of the combined total; the item and handler are
								// updated only when it changes, for example from 74 to 75.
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

					if (downLoadAddress[0] == null) {

					} else {

						String[] temp = downLoadAddress[0].split("/");
						String aacp = sdpath + temp[temp.length - 1];
						ud.setOriginal_path(aacp);
					}

					// The lyrics path is built the same way as the original path, from sdpath and
					// the last segment of address 1.
					if (downLoadAddress[1] == null) {

					} else {
						String[] temp = downLoadAddress[1].split("/");
						String lyri = sdpath + temp[temp.length - 1];
						ud.setLyrics_path(lyri);
					}

					ud.setSonger(downloadVosList.get(position).getCname());
					ud.setName(downloadVosList.get(position).getName());
					ud.setData_id(downloadVosList.get(position).getId());
					// Fan downloads are stored with isMusic 2 and the item's point value; type is
					// passed to addDown unchanged.
					ud.setIsMusic(2);
					ud.setPoint(downloadVosList.get(position).getPoint());

					db.addDown(ud, type);
					db.closeDB();

					// Marked done only after the row is written and the database is closed.
					downloadVosList.get(position).setIsDown(2);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the network, file or database steps resets the item to 0 and
				// refreshes the list.
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}

	}

}

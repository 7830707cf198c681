/*
 * Downloads the file of one picture-book work to external storage and records it through the
 * database's task-download table. The constructor starts a worker thread. That thread marks the
 * WorkVo at the given position as downloading, streams the file while writing percent progress
 * into that item, and stores the record. A Handler on the constructing thread refreshes the
 * adapter after each change. isDown goes 1 → 2 on success, or to 0 on any exception.
 */
package com.video.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.WorkVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 绘本 作品下载
 * 用户
 * 
 * **/

public class WorkUploadUtilsPicBook {
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private final static int DOWNLOAD_ERROR = 3;

	/**
	 * Folder name under /youqusong/ used by getPatch; it comes from the filetype argument.
	 */
	private String mSavePath;
	private int progress;
	private String[] downLoadAddress;
	private BaseAdapter mAdapter;
	private List<WorkVo> downloadVosList;
	private Context context;
	private int position;
	private int type;

	/**
	 * Stores the arguments and starts the thread. mHandler is initialized before this body, so it
	 * is ready when the first message is posted.
	 */
	public WorkUploadUtilsPicBook(Context context, BaseAdapter adapter,
			List<WorkVo> downloadVosList, int position, String filetype,
			String[] downLoadAddress, int type) {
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
		// Returns "" and shows a toast when storage is unmounted; otherwise it returns the created
		// folder path ending in "/".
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
	 * Tied to the constructing thread's Looper, so construct this class on the UI thread; all
	 * three codes just refresh the adapter.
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
	 * Two passes over index 0: the first reads the content length for the progress total, and the
	 * second streams the bytes to disk. After that it writes the database row and marks the item
	 * done.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				downloadVosList.get(position).setIsDown(1);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = getPatch(mSavePath);
					URL url;
					HttpURLConnection conn = null;
					int length = 0;
					for (int j = 0; j < 1; j++) {
						if (downLoadAddress[j] == null) {

						} else {
							// Addresses here are complete URLs and are used without any server
							// prefix.
							url = new URL(
									downLoadAddress[j]);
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
									downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							File file = new File(mSavePath);
							if (!file.exists()) {
								file.mkdir();
							}
							// The last path segment of the URL names the local file; for example,
							// ".../books/story.mp4" becomes "story.mp4".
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

								// For example, 30720 of 61440 bytes gives 50. Only a change in the
								// whole percent updates the item and posts DOWNLOAD.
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

					// The paint name fills both the singer and name columns; the numeric id
					// becomes a string for data_id.
					ud.setSonger(downloadVosList.get(position).getPaintName());
					ud.setName(downloadVosList.get(position).getPaintName());
					ud.setData_id(downloadVosList.get(position).getId()+"");
					ud.setIsMusic(1);

					// Goes to addTaskDown, not addDown, with type passed through unchanged.
					db.addTaskDown(ud, type);
					db.closeDB();

					downloadVosList.get(position).setIsDown(2);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the download or database steps resets the item to 0 and refreshes
				// the adapter.
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}

	}

}

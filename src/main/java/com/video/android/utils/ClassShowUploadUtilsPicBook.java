/*
 * Downloads one file for a list item on a background thread that starts during construction, then
 * records it in the local database. The thread sets the item's download state to 1 while running,
 * 2 on success and 0 on an exception. It also updates the item's progress number and percent text,
 * and posts messages to mHandler, which refreshes the adapter so the list redraws. Only the first
 * entry of the address array is used. The file is saved in the directory from getPatch under the
 * last path segment of its URL.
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
import com.renlario.im.vo.ClassShowVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ClassShowUploadUtilsPicBook {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private BaseAdapter mAdapter;
	private List<ClassShowVo> downloadVosList;
	private int position;
	private String mSavePath;
	private Context context;
	private String[] downLoadAddress;

	/** 记录进度条数量 */
	private int progress;
	private int type;

	public ClassShowUploadUtilsPicBook(Context context, BaseAdapter mAdapter,
			List<ClassShowVo> downloadVosList, int position, String mSavePath,
			String[] downLodadAddres, int type) {
		this.context = context;
		this.mAdapter = mAdapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		this.mSavePath = mSavePath;
		this.downLoadAddress = downLodadAddres;
		this.type = type;
		// Field initializers run before the constructor body, so mHandler already exists when the
		// thread starts sending messages.
		downloadApkThread downloadApkThread = new downloadApkThread();
		downloadApkThread.start();
	}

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
			}
		};
	};

	/*
	 * 下载get
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {

			try {
				// If external storage is not mounted, the run ends here with the item left at
				// state 1 and no message posted.
				downloadVosList.get(position).setIsDown(1);
				String sdpath;
				// 判断sd卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得sd卡路径
					sdpath = getPatch(mSavePath);
					int length = 0;

					// 获得文件总长度
					for (int i = 0; i < 1; i++) {
						if (downLoadAddress[i] != null) {
							URL url = new URL(downLoadAddress[i]);
							// 建立http连接
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();
							// 获取文件大小
							length += conn.getContentLength();
							conn.disconnect();
						}
					}
					int count = 0;
					for (int i = 0; i < 1; i++) {
						if (downLoadAddress[i] != null) {

							URL url = new URL(downLoadAddress[i]);
							// 建立http连接
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							File file = new File(mSavePath);
							// 判断文件目录是否存在
							if (!file.exists()) {
								file.mkdir();
							}

							String[] temp = downLoadAddress[i].split("/");
							File apkFile = new File(sdpath,
									temp[temp.length - 1]);
							FileOutputStream fos = new FileOutputStream(apkFile);
							// 转换成byte
							byte[] buf = new byte[1024];
							int numread = 0;

							while ((numread = is.read(buf)) != -1) {
								// 计算进度条位置
								count += numread;
								// Bytes so far over the total length: 512000 of 1024000 gives
								// (int)(0.5*100) = 50. The item is updated and DOWNLOAD posted
								// only when this whole percentage changes.
								progress = (int) (((float) count / length) * 100);
								int progresslen = downloadVosList.get(position)
										.getProgressLength();
								if (progresslen != progress) {
									downloadVosList.get(position)
											.setProgressLength(progress);
									downloadVosList.get(position).setDownpoint(
											progress + "%");
									Logger.v("xdyLog.KG", "---progress"
											+ progress + "---");
									mHandler.sendEmptyMessage(DOWNLOAD);
								}

								fos.write(buf, 0, numread);
							}
							// 下载完成刷新缓存，关闭文件流
							fos.flush();
							fos.close();
							is.close();
							conn.disconnect();
						}
					}

					// 记录下载信息到数据库
					DBManager db = new DBManager(context);
					UserDown ud = new UserDown();
					if (downLoadAddress[0] != null) {
						String[] temp = downLoadAddress[0].split("/");
						// 本地保存路径
						String orig = sdpath + temp[temp.length - 1];
						ud.setOriginal_path(orig);
					}
					ud.setSonger(downloadVosList.get(position).getPaintName());
					ud.setName(downloadVosList.get(position).getPaintName());
					ud.setData_id(downloadVosList.get(position).getId() + "");
					ud.setIsMusic(1);
					db.addClassDown(ud, type);
					db.closeDB();
					// State 2 and the finish message come only after the database row is written;
					// an exception anywhere earlier resets the state to 0 instead.
					downloadVosList.get(position).setIsDown(2);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);

				}
			} catch (Exception e) {
				e.printStackTrace();
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

	/*
	 * 在sd卡上创建下载的文件夹
	 */
	@SuppressLint("ShowToast")
	protected String getPatch(String mSavePath) {
		// Builds the canonical external storage root, a fixed folder, mSavePath and a trailing
		// slash, and creates any missing directories. It returns an empty string when storage is
		// not mounted (after a toast) or when resolving the canonical path fails.
		File file;
		String patch = "";
		// 判断sd卡状态是否正常
		boolean tempState = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!tempState) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		} else {
			try {
				patch = (Environment.getExternalStorageDirectory()
						.getCanonicalFile())
						+ "/youqusong/"
						+ mSavePath
						+ "/";
				file = new File(patch);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return patch;
	}
}

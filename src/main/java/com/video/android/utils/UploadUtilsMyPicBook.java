/*
 * Downloads one file, given as a full address, for one list row on a background thread that the
 * constructor starts, and saves it to a folder on external storage. The thread opens the address
 * once to read its size and once to stream the body. While streaming, it writes the percentage
 * into the row's item in the shared list. A Handler built with this object then asks the adapter
 * to redraw. A database record holding the local path is stored at the end. The item's state is 1
 * while working, 2 when finished, and 0 if an exception ends the run.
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
import com.renlario.im.vo.MyPicBookVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件下载
 * 
 */
public class UploadUtilsMyPicBook {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Sent from the catch block after the state is reset to 0.
	 */
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Only index 0 is read; it is used as a complete address, with no base prefix.
	 */
	private String[] downLoadAddress;// 下载地址
	/**
	 * Folder name under youqusong given to getPatch.
	 */
	private String mSavePath;// 保存地址

	private int progress;
	private int position;// 列表位置
	private BaseAdapter mAdapter;// 列表适配
	private Context context;
	private List<MyPicBookVo> downloadVosList;
	/**
	 * Passed unchanged to DBManager.addDown.
	 */
	private int platform;

	public UploadUtilsMyPicBook(Context context, BaseAdapter mAdapter,
			List<MyPicBookVo> downloadVosList, int position, String filetype,
			String[] downloadAddress, int platform) {
		this.context = context;
		this.mAdapter = mAdapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		mSavePath = filetype;
		downLoadAddress = downloadAddress;
		this.platform = platform;
		// Downloading starts at construction; mHandler is already set because field initializers
		// run before the constructor body.
		new downloadApkThread().start();
	}

	/**
	 * 通过本地目录名查找路径,无则创建
	 * 
	 * @param localPath
	 * @return
	 */
	@SuppressLint("ShowToast")
	protected String getPatch(String localPath) {
		// Stays empty when storage is not mounted or the canonical path cannot be read.
		String path = "";
		File file = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		} else {
			try {
				// With localPath "books" this gives the external storage root, then
				// /youqusong/books/, ending in a slash so file names can be concatenated.
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/youqusong/"
						+ localPath
						+ "/";
				file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	
	// 异步写入 更新UI
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the constructing thread's looper; every message just redraws the list from the
		// values the worker stored in the item.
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
			}
		}
	};

	/**
	 * 下载文件
	 * 
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 设置开始下载
				downloadVosList.get(position).setIsDown(1);

				// When storage is not mounted the thread ends with the state left at 1 and sends
				// no message.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// 获取存储卡路径
					String sdpath = getPatch(mSavePath);
					URL url = null;
					HttpURLConnection conn = null;
					// 先算出总长度，用于计算进度
					int length = 0;
					int count = 0;
					// First pass only reads the Content-Length header; a missing length gives -1.
					for (int j = 0; j < 1; j++) {
						if (downLoadAddress[j] != null) {
							url = new URL(downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							length += conn.getContentLength();
							conn.disconnect();
						}
					}

					// The body is streamed in 1024-byte chunks into a file named after the last
					// path segment.
					for (int j = 0; j < 1; j++) {
						if (downLoadAddress[j] != null) {
							// 新建一个URL实例
							url = new URL(downLoadAddress[j]);
							// 打开一个HttpURLConnection链接
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();

							InputStream is = conn.getInputStream();

							File file1 = new File(mSavePath);
							if (!file1.exists()) {
								file1.mkdir();
							}

							String[] salve = downLoadAddress[j].split("/");
							File apkFile = new File(sdpath,
									salve[salve.length - 1]);
							FileOutputStream fos = new FileOutputStream(
									apkFile);
							int numread = 0;
							byte buf[] = new byte[1024];
							// 存储记录下载总量
							for (;;) {
								numread = is.read(buf);
								if (numread == -1) {
									break;
								}
								count += numread;
								// 计算进度
								progress = (int) (((float) count / length) * 100);
								// Only a change in the whole percent updates the item and posts a
								// redraw, so the Handler gets at most about one message per
								// percent.
								int progresslen = downloadVosList.get(position)
										.getProgressLength();
								// 更新进度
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
							fos.flush();
							fos.close();
							is.close();
							conn.disconnect();
						}
					}
					// 数据库加记录
					DBManager db = new DBManager(context);
					UserDown ud = new UserDown();
					// Built from sdpath and the same last segment used for the file written above.
					if (downLoadAddress[0] != null) {
						String[] now = downLoadAddress[0].split("/");
						String orig = sdpath + now[now.length - 1];
						ud.setOriginal_path(orig);
					}

					// getPaintName fills both the singer and name fields, and the numeric id is
					// turned into a string with + "".
					ud.setSonger(downloadVosList.get(position).getPaintName());
					ud.setName(downloadVosList.get(position).getPaintName());
					ud.setData_id(downloadVosList.get(position).getId() + "");
					ud.setIsMusic(1);
					db.addDown(ud, platform);
					db.closeDB();
					// 设置下载完成
					downloadVosList.get(position).setIsDown(2);
					// 更新UI
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					// 结束线程
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The state returns to 0 so the row reads as not downloaded; a partly written file
				// stays on disk.
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

}

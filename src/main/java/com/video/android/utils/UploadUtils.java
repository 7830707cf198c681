/*
 * Downloads up to three files for one list row on a background thread that the constructor starts.
 * It writes them into a folder on external storage, then stores their local paths in a database
 * record. The thread first opens each non-null address to add up the reported sizes, then
 * downloads the files in turn, so progress covers all files together. Progress, state and
 * percentage text are written into the row's item in the shared list. A Handler then tells the
 * adapter to redraw. The item's state is 1 while working, 2 once the record is stored, and 0 after
 * any exception.
 */
package com.video.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.video.android.data.MR_ListDownloadVo;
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
 * 文件下载
 * 
 */
public class UploadUtils {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Sent from the catch block after the item's state is reset to 0; the Handler treats it like
	 * the other two messages.
	 */
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Relative paths appended to the base address from a string resource; index 0 becomes the
	 * accompany path, 1 the original and 2 the lyrics, and null entries are skipped, but both
	 * loops read indices 0 to 2 so the array needs at least three slots.
	 */
	private String[] downLoadAddress;// 下载地址
	/**
	 * Folder name under youqusong given to getPatch.
	 */
	private String mSavePath;// 保存地址

	/**
	 * Last whole percent computed over the combined size of all files.
	 */
	private int progress;
	private int position;// 列表位置
	private BaseAdapter mAdapter;// 列表适配
	private Context context;
	private List<MR_ListDownloadVo> downloadVosList;
	/**
	 * Passed unchanged to DBManager.addDown.
	 */
	private int type;

	public UploadUtils(Context context, BaseAdapter mAdapter,
			List<MR_ListDownloadVo> downloadVosList, int position,
			String filetype, String[] downloadAddress, int type) {
		this.context = context;
		this.mAdapter = mAdapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		mSavePath = filetype;
		downLoadAddress = downloadAddress;
		this.type = type;
		// Downloading starts as soon as the object exists; mHandler is already set because field
		// initializers run before the constructor body.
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
				// With localPath "music" this gives the external storage root, then
				// /youqusong/music/; the trailing slash lets the record paths below be built by
				// plain concatenation.
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/youqusong/"
						+ localPath
						+ "/";
				file = new File(path);
				if (!file.exists()) {
					// mkdirs also creates the youqusong parent; its boolean result is not checked.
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
		// Runs on the looper of the thread that built this object; every message only refreshes
		// the adapter, which reads the values the worker thread wrote into the list item.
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

				// If storage is not mounted, the thread ends with the state left at 1 and no
				// message sent.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// 获取存储卡路径
					String sdpath = getPatch(mSavePath);
					// Each address is appended directly to this base string.
					String downLoadUrl = MyApplication.getContext().getString(R.string.internet_ip_2);
					URL url = null;
					HttpURLConnection conn = null;
					// 先算出总长度，用于计算进度
					int length = 0;
					int count = 0;
					// First pass reads only the Content-Length header of each file, e.g. sizes
					// 2000, 3000 and 5000 give length 10000; a file that reports no length adds
					// -1.
					for (int j = 0; j < 3; j++) {
						if (downLoadAddress[j] != null) {
							url = new URL(downLoadUrl + downLoadAddress[j]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							length += conn.getContentLength();
							conn.disconnect();
						}
					}

					// Second pass reopens each address and streams the body; count is not reset
					// between files, so the percentage keeps rising across them.
					for (int j = 0; j < 3; j++) {
						if (downLoadAddress[j] != null) {
							// 新建一个URL实例
							url = new URL(downLoadUrl + downLoadAddress[j]);
							// 打开一个HttpURLConnection链接
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();

							InputStream is = conn.getInputStream();

							File file1 = new File(mSavePath);
							if (!file1.exists()) {
								file1.mkdir();
							}

							// The local file name is the last segment after '/', e.g.
							// "a/b/song.mp3" gives "song.mp3"; the record paths below use the same
							// rule and must stay in step with it.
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
								// With length 10000, after 2500 bytes progress is (2500 / 10000) *
								// 100 = 25.
								count += numread;
								// 计算进度
								progress = (int) (((float) count / length) * 100);
								// The item is updated and a message sent only when the whole
								// percent changes, so there is at most about one redraw per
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

					// Paths are rebuilt from sdpath and the same last segment, matching the files
					// written above.
					if (downLoadAddress[0] != null) {
						String[] now = downLoadAddress[0].split("/");
						String aacp = sdpath + now[now.length - 1];
						ud.setAccompany_path(aacp);
					}
					if (downLoadAddress[1] != null) {
						String[] now = downLoadAddress[1].split("/");
						String orig = sdpath + now[now.length - 1];
						ud.setOriginal_path(orig);
					}
					if (downLoadAddress[2] != null) {
						String[] now = downLoadAddress[2].split("/");
						String lyri = sdpath + now[now.length - 1];
						ud.setLyrics_path(lyri);
					}
					ud.setSonger(downloadVosList.get(position).getSinger());
					ud.setName(downloadVosList.get(position).getName());
					ud.setData_id(downloadVosList.get(position).getId());
					ud.setIsMusic(1);
					db.addDown(ud, type);
					db.closeDB();
					// 设置下载完成
					downloadVosList.get(position).setIsDown(2);
					// 更新UI
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					// 结束线程
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The item returns to 0 so the row reads as not downloaded; files already written
				// are left in place.
				downloadVosList.get(position).setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}

}

/*
 * Downloads one file in a background thread started by the constructor, saves it under an external
 * storage folder named by the filetype argument and records it as a PicBook row in the user's
 * database. The PaintVo at position in the shared list carries the state: isDown 1 while
 * downloading, 2 when done, 0 after a failure, plus the integer percent and a "NN%" text. Each
 * state change is posted to mHandler, which refreshes the adapter on the thread that created this
 * object.
 */
package com.renlario.im.ui.home;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.Logger;
import com.renlario.im.vo.PaintVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.PicBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xutils.DbManager;

public class UploadUtilsHomePicBook {
	/**
	 * These message codes double as isDown values for the item: 1 while downloading and 2 when
	 * finished; an error sets isDown to 0, not 3.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	// 记录下载进度
	private int progress;
	private Context context;
	// 保存目录名
	private String mSavePath;
	// 下载地址
	private String downLoadAddress;
	// 记录下载对象
	private List<PaintVo> downloadVosList;
	// 个人信息数据
	private UserInfoVo userInfoVo;
	private BaseAdapter mAdapter;
	private int position;

	/**
	 * All fields are assigned before the thread starts, so the thread always sees them set; the
	 * object needs no other call to begin work.
	 */
	public UploadUtilsHomePicBook(Context context, BaseAdapter mAdapter,
			List<PaintVo> downloadVosList, int position, String filetype,
			String downLoadAddress, UserInfoVo userInfoVo) {
		this.context = context;
		this.mAdapter = mAdapter;
		this.downloadVosList = downloadVosList;
		this.position = position;
		// filetype is the name of the subfolder the file is saved in.
		this.mSavePath = filetype;
		this.downLoadAddress = downLoadAddress;
		this.userInfoVo = userInfoVo;
		new downloadApkThread().start();
	}

	/**
	 * A Handler made without a looper binds to the looper of the constructing thread, so the
	 * object must be created on the UI thread for the adapter refreshes to run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 更新进度
				mAdapter.notifyDataSetChanged();
				break;
			case DOWNLOAD_FINISH:
				Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
				break;
			case DOWNLOAD_ERROR:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取下载路径
	 */
	protected String getPatch(String filePath) {
		// Returns "" after a toast when storage is not mounted; if resolving the canonical path
		// fails, sdPath stays "" as well.
		String sdPath = "";
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
			return "";
		}
		try {
			sdPath = Environment.getExternalStorageDirectory()
					.getCanonicalFile() + "/youqusong/" + filePath + "/";
			File file = new File(sdPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sdPath;
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// The item is marked as downloading before the storage check, so an unmounted card
			// leaves isDown at 1.
			try {
				// 执行开始下载
				downloadVosList.get(position).setIsDown(DOWNLOAD);
				// 判断SD卡是否存在，并且是否具有读写权
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = getPatch(mSavePath);
					// The first connection is only used to read the content length and is closed;
					// the body is read from a second connection.
					URL url = new URL(downLoadAddress);
					HttpURLConnection connt = (HttpURLConnection) url
							.openConnection();
					connt.connect();
					int length = connt.getContentLength();
					int count = 0;
					// 关闭连接
					connt.disconnect();
					url = new URL(downLoadAddress);
					// 根据url建立HttpUrlConnection对象
					connt = (HttpURLConnection) url.openConnection();
					// 建立连接
					connt.connect();
					InputStream is = connt.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					String apkFile = downLoadAddress;
					// 取最后一个“/”之后的文件名
					String[] str = apkFile.split("/");
					// The saved name is the last "/" segment of the address, so "a/b/story.mp3" is
					// stored as "story.mp3" in sdpath.
					File ApkFile = new File(sdpath, str[str.length - 1]);
					FileOutputStream fos = new FileOutputStream(ApkFile);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						count += len;
						// Percent is computed in float and truncated: 512 of 2048 bytes gives 25.
						progress = (int) (((float) count / length) * 100);
						// A message is posted only when the whole percent changes, so the adapter
						// is refreshed at most about once per percent rather than per 1024-byte
						// read.
						if (downloadVosList.get(position).getProgressLength() != progress) {
							downloadVosList.get(position).setProgressLength(
									progress);
							downloadVosList.get(position).setDownpoint(
									progress + "%");// 更新进度
							Logger.v("xdyLog.KG", "---progress"+progress+"---");
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
					connt.disconnect();
					// 执行结束下载
					// 存储下载对象
					DbManager db = XUtilsDbFactory.createFinalDb(
							context, userInfoVo);
					PicBook picBook = new PicBook();
					// 保存文件路径
					if (downLoadAddress != null) {
						// 获得保存文件名
						String s = downLoadAddress;
						String fileName[] = s.split("/");
						// sdpath ends with "/", so this path matches the file written above.
						picBook.setOriginal_path(sdpath + fileName[fileName.length - 1]);
					}
					picBook.setSonger(downloadVosList.get(position)
							.getPaintName());
					picBook.setName(downloadVosList.get(position).getPaintName());
					picBook.setData_id(downloadVosList.get(position).getId()
							+ "");
					picBook.setIsMusic(1);
					// Any existing row with the same data_id is deleted before saving, keeping at
					// most one record per downloaded item.
					PicBook pic = db.selector(PicBook.class)
							.where("data_id", "=", picBook.getData_id())
							.findFirst();
					if (pic != null) {
						// 如果存在，删除再更新
						db.delete(pic);
					}
					db.save(picBook);
					downloadVosList.get(position).setIsDown(DOWNLOAD_FINISH);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				// 捕获异常，恢复为未下载状态
				e.printStackTrace();
				// The size check keeps the reset from throwing if the list has shrunk below
				// position; the error message then refreshes the adapter.
				if (downloadVosList.size() > position) {
					downloadVosList.get(position).setIsDown(0);
				}
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	}
}

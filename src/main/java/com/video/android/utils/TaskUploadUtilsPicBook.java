/*
 * Downloads up to three files for one task into a folder on external storage, using a background
 * thread that the constructor starts, then records their local paths in the database. Address
 * entries 0, 1 and 2 become the accompany, original and lyrics paths, and null entries are
 * skipped. The thread first asks each URL for its content length to get a total. It then downloads
 * each file and turns the running byte count into one percentage across all files. Progress and
 * outcome reach the caller through taskVo's isDown, progress length and downpoint, and through
 * empty DOWNLOAD, DOWNLOAD_FINISH and DOWNLOAD_ERROR messages on the supplied Handler.
 */
package com.video.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.TaskVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器
 */
public class TaskUploadUtilsPicBook {
	/**
	 * Must have at least three slots; when storage is mounted, a shorter or null array throws
	 * inside the thread and ends in DOWNLOAD_ERROR.
	 */
	private String[] downLoadAddress = null;
	/**
	 * Overall percentage across all present files, recomputed after every read by each of the
	 * three copy loops.
	 */
	private int progress;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private Handler mHandler;
	private Context context;
	private TextView teach_down;
	private TaskVo taskVo;
	private int type;
	
	private String mSavePath;
	/**
	 * 下载器构造函数，启动下载线程
	 * 
	 */
	public TaskUploadUtilsPicBook(Context context, Handler mHandler, TaskVo taskVo, String savepath, String[] downAddress,int type) {
		this.context = context;
		this.mHandler = mHandler;
		this.taskVo = taskVo;
		this.mSavePath = savepath;
		this.downLoadAddress=downAddress;
		this.type = type;
		new downloadApkThread().start();// 启动下载线程
	}
	@SuppressLint("ShowToast")
	protected String getPatch(String localAddress) {
		String filePatch = "";
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				filePatch = Environment.getExternalStorageDirectory().getCanonicalFile()+ "/youqusong/" + localAddress+ "/";
				File file = new File(filePatch);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
				filePatch = "";
			}
		} else {
			Toast.makeText(context, "SD卡不存在，请插入SD卡",5000).show();
			filePatch = "";
		}
		return filePatch;
	}
	
	/**
	 * 下载线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 1 marks the task as downloading before any network work; it later becomes 2 on
				// success or 0 on any exception.
				taskVo.setIsDown(1);
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(	Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sadd=getPatch(mSavePath);
					HttpURLConnection conn = null;
					// 所有文件大小之和
					 int count = 0;
					
					    /*请求要下载的文件*/
					if (downLoadAddress[0] != null) {
					    	// First pass: each present URL is opened only to add its
					    	// Content-Length to count, then closed; the file itself is fetched
					    	// again in the second pass.
					    	URL url = new URL(downLoadAddress[0]);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							count+= conn.getContentLength();
					    	conn.disconnect();
					   }
					if (downLoadAddress[1] != null) {
				    	URL url = new URL(downLoadAddress[1]);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						count+= conn.getContentLength();
				    	conn.disconnect();
				   }
					if (downLoadAddress[2] != null) {
				    	URL url = new URL(downLoadAddress[2]);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						count+= conn.getContentLength();
				    	conn.disconnect();
				   }
					
					// 已下载的长度
					int curlength = 0;
					
					// Second pass: downloads entry 0, naming the local file after the URL's last
					// slash segment, so .../a/b.mp3 is saved as b.mp3 in sadd.
					if (downLoadAddress[0] != null) {
						   
					    /*请求要下载的文件*/
						URL url = new URL(downLoadAddress[0]);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						
						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						String[] surl = downLoadAddress[0].split("/");
						File apkFile = new File(sadd,
								surl[surl.length - 1]);
						FileOutputStream fos = new FileOutputStream(apkFile);
							int numread = 0;
							byte[] buf = new byte[1024];
							while ((numread = is.read(buf)) != -1) {
								curlength += numread;

								// Uses the running total across every file: with count 2000 and
								// curlength 1024 it is (int)(0.512 * 100) = 51. The float cast
								// keeps integer division from giving 0 until the last byte.
								progress = (int) (((float) curlength / count) * 100);
								int progresslen=taskVo.getProgressLength();
								// Only a changed whole percentage updates taskVo and sends
								// DOWNLOAD; curlength only grows, so the handler gets at most one
								// message per percent rather than one per 1 KB read.
								if (progresslen!= progress) {
									taskVo.setProgressLength(progress);
									taskVo.setDownpoint(progress+"%");
									Logger.v("xdyLog.KG", "---progress"+ progress + "---");
									mHandler.sendEmptyMessage(DOWNLOAD);
									
								}
								fos.write(buf, 0, numread);
							}
							fos.flush();
							fos.close();
							is.close();
						conn.disconnect();
				   }
					
					// Entry 1 is copied the same way; curlength carries over from the previous
					// file, so the percentage continues instead of restarting.
					if (downLoadAddress[1] != null) {
					    /*请求要下载的文件*/
						URL url = new URL(downLoadAddress[1]);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						
						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						String[] surl = downLoadAddress[1].split("/");
						File apkFile = new File(sadd,
								surl[surl.length - 1]);
						FileOutputStream fos = new FileOutputStream(apkFile);
							int numread = 0;
							byte[] buf = new byte[1024];
							while ((numread = is.read(buf)) != -1) {
								curlength += numread;

								progress = (int) (((float) curlength / count) * 100);
								int progresslen=taskVo.getProgressLength();
								if (progresslen!= progress) {
									taskVo.setProgressLength(progress);
									taskVo.setDownpoint(progress+"%");
									Logger.v("xdyLog.KG", "---progress"+ progress + "---");
									mHandler.sendEmptyMessage(DOWNLOAD);
								}
								fos.write(buf, 0, numread);
							}
							fos.flush();
							fos.close();
							is.close();
						conn.disconnect();
				   }
					// Entry 2 likewise adds to the same curlength, ending the shared percentage.
					if (downLoadAddress[2] != null) {
					    /*请求要下载的文件*/
						URL url = new URL(downLoadAddress[2]);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						File file = new File(mSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						String[] surl = downLoadAddress[2].split("/");
						File apkFile = new File(sadd,
								surl[surl.length - 1]);
						FileOutputStream fos = new FileOutputStream(apkFile);
							int numread = 0;
							byte[] buf = new byte[1024];
							while ((numread = is.read(buf)) != -1) {
								curlength += numread;

								progress = (int) (((float) curlength / count) * 100);
								int progresslen=taskVo.getProgressLength();
								if (progresslen!= progress) {
									taskVo.setProgressLength(progress);
									taskVo.setDownpoint(progress+"%");
									Logger.v("xdyLog.KG", "---progress"+ progress + "---");
									mHandler.sendEmptyMessage(DOWNLOAD);
								}
								fos.write(buf, 0, numread);
							}
							fos.flush();
							fos.close();
							is.close();
						conn.disconnect();
				   }
					
				
					// Reached only after every present file has been saved, so the database row is
					// written only for a complete download.
					DBManager db =new DBManager(context);
					UserDown ud =new UserDown();
					if (downLoadAddress[0] != null) {
						String[] surl = downLoadAddress[0].split("/");
						// sadd ends with a slash, so concatenating the same last URL segment used
						// when saving gives the exact path written above.
						String aacp=sadd+surl[surl.length - 1];
						ud.setAccompany_path(aacp);
					}
					if (downLoadAddress[1] != null) {
						String[] surl = downLoadAddress[1].split("/");
						String orig=sadd+surl[surl.length - 1];
						ud.setOriginal_path(orig);
					}
					if (downLoadAddress[2] != null) {
						String[] surl = downLoadAddress[2].split("/");
						String lyri=sadd+surl[surl.length - 1];
						ud.setLyrics_path(lyri);
					}
					// Singer and name both take the task name and data_id ties the row to the
					// task; isMusic is 1 for every row written here, and type comes straight from
					// the constructor.
					ud.setSonger(taskVo.getTaskName());
					ud.setName(taskVo.getTaskName());
					ud.setData_id(taskVo.getId());
					ud.setIsMusic(1);
					db.addTaskDown(ud, type);
					db.closeDB();
					
					// Set before DOWNLOAD_FINISH is sent, so the handler already sees the finished
					// state.
					taskVo.setIsDown(2);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					
				}

			} catch (Exception e) {
				e.printStackTrace();
				taskVo.setIsDown(0);
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	};
	


}

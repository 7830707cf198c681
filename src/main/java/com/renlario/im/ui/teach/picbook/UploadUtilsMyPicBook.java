/*
 * Downloads one file for a picture-book list item on a background thread started by the
 * constructor, then records it as a MyPic row in the database for the given user. The thread
 * writes progress and the isDown state (1 while running, 2 when saved, 0 after an exception)
 * straight into the list item at position. It posts messages to mHandler, which refreshes the
 * adapter on the thread that built the object. Only the first entry of the address array is
 * fetched.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.Logger;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.MyPic;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xutils.DbManager;

public class UploadUtilsMyPicBook {
    private Context context;
    private String mSavePath;
    /**
     * Last computed percentage, 0 to 100 while the downloaded count stays within the reported
     * length.
     */
    private int progress;//进度
    private String[] downLoadAddress;
    private int platform;
    private int position;
    private List<MyPicBookVo> downloadVosList;
    private BaseAdapter mAdapter;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private UserInfoVo userInfoVo;
    

    /**
     * Stores its inputs and starts the download at once; savePath serves as the folder name under
     * youqusong/, and the address array needs at least one element. The mHandler field is set
     * before this body runs, so it exists before the thread can post to it.
     */
    public UploadUtilsMyPicBook(Context con, BaseAdapter adapter, List<MyPicBookVo> downloadVosList, int position, String savePath, String[] strings, int platform, UserInfoVo userInfoVo) {
        this.context = con;
        this.mAdapter = adapter;
        this.downloadVosList = downloadVosList;
        this.position = position;
        this.mSavePath = savePath;
        this.downLoadAddress = strings;
        this.platform = platform;
        this.userInfoVo = userInfoVo;
        new downloadApkThread().start();

    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // The item is marked downloading before the storage check; if storage is not
                // mounted the rest is skipped, the item stays at 1 and no message is sent.
                downloadVosList.get(position).setIsDown(1);
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String dir = getPatch(mSavePath);
                    // The first pass only opens a connection to read the content length, which
                    // becomes the total for the progress percentage.
                    int sum = 0;
                    for (int i = 0; i < 1; i++) {
                        if (downLoadAddress[i] != null) {
                            HttpURLConnection conn = (HttpURLConnection) new URL(downLoadAddress[i]).openConnection();
                            conn.connect();
                            sum += conn.getContentLength();
                            conn.disconnect();
                        }
                    }


                    int count = 0;
                    // The second pass streams the body into a file inside dir, named after the
                    // last path segment of the address.
                    for (int i = 0; i < 1; i++) {
                        if (downLoadAddress[i] != null) {
                            HttpURLConnection conn = (HttpURLConnection) new URL(downLoadAddress[i]).openConnection();
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            File file = new File(mSavePath);
                            // 判断文件目录是否存在
                            if (!file.exists()) {
                                file.mkdir();
                            }

                            String[] split = downLoadAddress[i].split("/");
                            File dest = new File(dir, split[split.length - 1]);
                            FileOutputStream fos = new FileOutputStream(dest);
                            byte[] buffer = new byte[1024];
                            int len;


                            while ((len = is.read(buffer)) != -1) {
                                count += len;
                                // 计算进度条位置
                                progress = (int) (((float) count / sum) * 100);
                                // 更新进度
                                if (downloadVosList.get(position).getProgressLength() != progress) {
                                    downloadVosList.get(position).setProgressLength(progress);
                                    downloadVosList.get(position).setDownpoint(progress + "%");
                                    Logger.v("xdyLog.KG", "---progress" + progress + "---");
                                    mHandler.sendEmptyMessage(DOWNLOAD);
                                }
                                // 写入文件
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            is.close();
                            conn.disconnect();
                        }
                    }

                    // After the file is written, the item is recorded; any existing MyPic with the
                    // same data_id is deleted before saving, so one row per item remains.
                    DbManager db = XUtilsDbFactory.createFinalDb(context, userInfoVo);
                    MyPic myPic = new MyPic();
                    String local_path;
                    // local_path is built the same way as the destination file above: dir plus the
                    // last segment of the address.
                    if (downLoadAddress[0] != null) {
                        String[] split = downLoadAddress[0].split("/");
                        local_path = dir + split[split.length - 1];
                        myPic.setOriginal_path(local_path);
                    }
                    myPic.setSonger(downloadVosList.get(position).getPaintName());
                    myPic.setName(downloadVosList.get(position).getPaintName());
                    myPic.setData_id(downloadVosList.get(position).getId() + "");
                    myPic.setIsMusic(1);
                    MyPic saveSong = db.selector(MyPic.class).where("data_id", "=", myPic.getData_id()).findFirst();
                    if (saveSong != null) {
                        db.delete(saveSong);
                    }
                    db.save(myPic);
                    downloadVosList.get(position).setIsDown(2);
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (Exception e) {
                // Any failure, including network or database errors, resets the item to 0 if
                // position is still inside the list and asks the handler to refresh.
                e.printStackTrace();
                if (downloadVosList.size() > position) {
                    downloadVosList.get(position).setIsDown(0);
                }
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }


    /**
     * Created on the thread that constructs this object, so handleMessage and the adapter refresh
     * run there and not on the download thread; DOWNLOAD_FINISH also shows a completion toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mAdapter.notifyDataSetChanged();
                    break;
                case DOWNLOAD_FINISH:
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    mAdapter.notifyDataSetChanged();

                    break;
                case DOWNLOAD_ERROR:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Returns youqusong/<flag>/ under the canonical external storage root, created if absent and
     * ending in a slash; it returns "" when storage is not mounted or the canonical path cannot be
     * resolved.
     */
    protected String getPatch(String flag) {
        String dir = "";
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡",
                    5000).show();
            return "";
        }

        try {
            dir = Environment.getExternalStorageDirectory()
                    .getCanonicalFile()
                    + "/youqusong/"
                    + flag + "/";
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir;
    }
}

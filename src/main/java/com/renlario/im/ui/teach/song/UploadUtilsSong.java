/*
 * Downloads up to three files for one PicBookVo item on a background thread started from the
 * constructor and stores them under the external storage folder for the given type. It then saves
 * a DownSong row with the accompaniment and original paths in the user's xUtils database. While
 * the worker runs, progress and a download state are written into the shared list item. mHandler,
 * bound to the constructing thread's Looper, refreshes the adapter after each change, on finish
 * and on error.
 */
package com.renlario.im.ui.teach.song;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.Logger;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.PicBookVo;
import com.renlario.im.vo.teach.song.DownSong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xutils.DbManager;

public class UploadUtilsSong {
    private String mSavePath;
    private int position;
    private Context context;
    private BaseAdapter mAdapter;
    /**
     * Read at indexes 0 to 2, so it needs at least three entries; null entries are skipped in both
     * passes.
     */
    private String[] downLoadAddress;
    private UserInfoVo userInfoVo;
    private List<PicBookVo> downloadVosList;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    /**
     * Last computed percentage, written only by the worker thread.
     */
    private int progress;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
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

    public UploadUtilsSong(Context paramContext, BaseAdapter paramAdapter, List<PicBookVo> downloadVosList, int position,
                           String filetype, String[] downloadAddress, UserInfoVo userInfoVo) {
        context = paramContext;
        mAdapter = paramAdapter;
        this.downloadVosList = downloadVosList;
        this.position = position;
        mSavePath = filetype;
        downLoadAddress = downloadAddress;
        this.userInfoVo = userInfoVo;
        new downloadApkThread().start();
    }

    /**
     * Returns the directory path with a trailing slash, or "" when storage is unmounted or
     * canonicalization throws; missing folders are created with mkdirs.
     */
    protected String getPatch(String fileType) {
        String path = "";
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
            return path;
        }
        try {
            path = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/" + fileType + "/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                File file = null;
                // Marks the item as downloading before any network call, so the list shows state 1
                // even if the first connection fails, after which the catch block resets it to 0.
                downloadVosList.get(position).setIsDown(1);
                String sdStatus = Environment.getExternalStorageState();
                if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    String savePatch = getPatch(mSavePath);
                    int count =0;
                    // First pass: each non-null address is connected only to read its content
                    // length. Example: lengths 3000, 5000 and 2000 give count 10000.
                    for (int i = 0; i < 3; i++) {
                          if(downLoadAddress[i]!=null){
                              URL url = new URL(downLoadAddress[i]);
                              HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                              conn.connect();
                              count +=conn.getContentLength();
                              conn.disconnect();
                          }
                    }
                    int num=0;
                    // Second pass keeps one running byte total across all three files, so progress
                    // climbs from 0 to 100 once instead of per file; with count 10000, finishing
                    // the first file shows 30%.
                    for (int i = 0; i < 3; i++) {
                          if(downLoadAddress[i]!=null){
                              URL url = new URL(downLoadAddress[i]);
                              HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                              conn.connect();
                              InputStream is = conn.getInputStream();
                              file = new File(mSavePath);
                              if (!file.exists()) {
                                  file.mkdir();
                              }
                              // File name is the text after the final "/" of the address; two
                              // addresses ending in the same name write to the same file.
                              String[] filenames = downLoadAddress[i].split("/");
                              File apkdown = new File(savePatch, filenames[filenames.length - 1]);
                              FileOutputStream fos = new FileOutputStream(apkdown);
                              byte[] buffer = new byte[1024];
                              int len;
                              while ((len = is.read(buffer)) != -1) {
                                  num += len;
                                  progress =(int) (((float) num / count) * 100);
                                  if (downloadVosList.get(position).getProgressLength() != progress) {
                                      downloadVosList.get(position).setProgressLength(progress);
                                      downloadVosList.get(position).setDownpoint(progress + "%");
                                      Logger.v("xdyLog." + "KG", "---progress" + progress + "---");
                                      mHandler.sendEmptyMessage(DOWNLOAD);
                                  }
                                  fos.write(buffer, 0, len);
                              }
                              fos.flush();
                              fos.close();
                              is.close();
                              conn.disconnect();
                          }
                        }
                    DbManager dbFinal = XUtilsDbFactory.createFinalDb(context, userInfoVo);
                    DownSong musicinfo = new DownSong();
                    // Index 0 is stored as the accompaniment path and index 1 as the original; the
                    // file from index 2 is downloaded but not recorded in the row.
                    if (downLoadAddress[0] != null) {
                        String[] filename = downLoadAddress[0].split("/");
                        musicinfo.setAccompany_path(savePatch + filename[filename.length - 1]);
                    }
                    if (downLoadAddress[1] != null) {
                        String[] filename = downLoadAddress[1].split("/");
                        musicinfo.setOriginal_path(savePatch + filename[filename.length - 1]);
                    }
                    musicinfo.setSonger(downloadVosList.get(position).getPaintName());
                    musicinfo.setName(downloadVosList.get(position).getPaintName());
                    musicinfo.setData_id(downloadVosList.get(position).getId() + "");
                    musicinfo.setIsMusic(1);
                    // Replaces any record with the same data_id, so downloading an item again
                    // leaves one row.
                    DownSong book = dbFinal.selector(DownSong.class)
                            .where("data_id", "=", musicinfo.getData_id()).findFirst();
                    if (book != null) {
                        dbFinal.delete(book);
                    }
                    dbFinal.save(musicinfo);
                    // State 2 is set only after the database save, so a failed save goes to the
                    // catch block and leaves state 0.
                    downloadVosList.get(position).setIsDown(2);
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Guards against the list having fewer than position+1 items when the error is
                // handled.
                if (downloadVosList.size() > position) {
                    downloadVosList.get(position).setIsDown(0);
                }
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }

}

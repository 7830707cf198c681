/*
 * Downloads up to three files for one PicBookVo entry on a background thread, then records where
 * they were saved in a PicBook database row. The constructor stores its arguments and starts
 * downloadApkThread at once, so no further call is needed. The thread first adds up the content
 * lengths of all non-null addresses. It then streams each file into the directory from getPatch
 * and writes a running percentage into the list entry. It reports back only through mHandler,
 * whose messages refresh mAdapter so the list shows the entry's progress and isDown state.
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
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.PicBookVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xutils.DbManager;

public class UploadUtilsPicBook {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * these adapter refreshes run on that thread rather than on the download thread.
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
                default:
                    break;
            }
        }
    };
    private List<PicBookVo> downloadVosList;
    private String mSavePath;
    private int position;
    private int progress;
    private BaseAdapter mAdapter;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private Context context;
    private String[] downLoadAddress;
    private int platform;
    private UserInfoVo userInfoVo;

    /**
     * position must index the entry in downloadVosList that the adapter shows, because the thread
     * changes that entry in place. filetype becomes the subdirectory under the external storage
     * folder. The loops read indices 0 to 2 of downLoadAddress.
     */
    public UploadUtilsPicBook(Context context, BaseAdapter adapter,
                              List<PicBookVo> downloadVosList, int position, String filetype, String[] downLoadAddress, int platForm, UserInfoVo userInfoVo) {
        super();
        this.context = context;
        this.mAdapter = adapter;
        this.downloadVosList = downloadVosList;
        this.position = position;
        mSavePath = filetype;
        this.downLoadAddress = downLoadAddress;
        this.platform = platForm;
        this.userInfoVo = userInfoVo;
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // isDown 1 marks the entry as downloading before any network work; it later
                // becomes 2 on success or 0 in the catch block.
                downloadVosList.get(position).setIsDown(1);
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String patch = getPatch(mSavePath);
                    URL url;
                    HttpURLConnection conn;
                    InputStream is;
                    int length_all = 0;

                    // This first pass only connects to read each Content-Length, so one progress
                    // bar can cover every file; lengths of 1000 and 3000 bytes give length_all
                    // 4000.
                    for (int i = 0; i < 3; i++) {
                        if (downLoadAddress[i] != null) {
                            url = new URL(downLoadAddress[i]);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            length_all = length_all + conn.getContentLength();
                            conn.disconnect();
                        }

                    }
                    // count is declared outside the file loop, so it keeps growing across files
                    // instead of restarting at zero for each one.
                    int count = 0;

                    for (int i = 0; i < 3; i++) {
                        if (downLoadAddress[i] != null) {
                            url = new URL(downLoadAddress[i]);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            is = conn.getInputStream();
                            File apkFile =null;
                            int numread;
                            int fileLength = length_all;
                            File file = new File(mSavePath);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // The local name is the last segment after splitting on "/", so
                            // "a/b/track.mp3" is saved as track.mp3 inside patch.
                            String[] split = downLoadAddress[i].split("/");
                            apkFile = new File(patch ,split[split.length-1]);
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            int length2 = 0;
                            byte[] buf = new byte[1024];
                            while ((numread = is.read(buf)) != -1) {
                                count = count + numread;

                                // With length_all 4000, after 1000 bytes of the first file and
                                // 1000 of the second, count is 2000 and progress is 50.
                                progress = (int) (((float) count / fileLength) * 100);
                                // 更新进度
                                if (downloadVosList.get(position)
                                        .getProgressLength() != progress) {
                                    // The entry is updated and DOWNLOAD is sent only when the
                                    // integer percentage changes, not on every 1024-byte read.
                                    downloadVosList.get(position)
                                            .setProgressLength(progress);
                                    downloadVosList.get(position).setDownpoint(
                                            progress + "%");
                                    Logger.v("xdyLog.KG", "---" + "progress"
                                            + progress + "---");
                                    mHandler.sendEmptyMessage(DOWNLOAD);
                                }
                                fos.write(buf, length2, numread);
                            }
                            fos.flush();
                            fos.close();
                            is.close();
                            conn.disconnect();
                        }
                    }

                    DbManager createFinalDb = XUtilsDbFactory.createFinalDb(context, userInfoVo);

                    PicBook picBook = new PicBook();
                    // Address 0 is stored as the accompany path and address 1 as the original
                    // path, each as patch plus the same last segment used for the file name.
                    if(downLoadAddress[0]!= null){
                        String[] split = downLoadAddress[0].split("/");
                        picBook.setAccompany_path(patch+split[split.length-1]);
                    }
                    if(downLoadAddress[1] != null ){
                        String[] split = downLoadAddress[1].split("/");
                        picBook.setOriginal_path(patch+split[split.length-1]);
                    }
                    picBook.setSonger(downloadVosList.get(position).getPaintName());
                    picBook.setName(downloadVosList.get(position).getPaintName());
                    picBook.setData_id(downloadVosList.get(position).getId() + "");
                    picBook.setIsMusic(1);

                    // Any row with the same data_id is deleted before saving, so repeating a
                    // download replaces the earlier record.
                    PicBook dayfc = createFinalDb.selector(PicBook.class)
                            .where("data_id","=",picBook.getData_id()).findFirst();
                    if (dayfc != null) {
                        createFinalDb.delete(dayfc);
                    }
                    createFinalDb.save(picBook);
                    downloadVosList.get(position).setIsDown(2);
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The size check avoids a second exception if the list no longer holds position;
                // DOWNLOAD_ERROR is sent either way so the adapter redraws.
                if (downloadVosList.size() > position) {
                    downloadVosList.get(position).setIsDown(0);
                }
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }

    /**
     * Builds the external storage root, then youqusong, then filetype, ending in "/", and creates
     * it if missing. The trailing slash matters because callers join it to a file name by plain
     * concatenation. It returns an empty string when storage is not mounted or the canonical path
     * fails.
     */
    protected String getPatch(String filetype) {
        String file = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            try {
                file = Environment.getExternalStorageDirectory()
                        .getCanonicalFile() + "/youqusong/" + filetype + "/";
                File filepatch = new File(file);
                if (!filepatch.exists()) {
                    filepatch.mkdirs();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
        }
        return file;
    }
}

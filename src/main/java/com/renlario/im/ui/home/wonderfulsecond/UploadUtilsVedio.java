/*
 * Downloads a video from a URL on a background thread as soon as an instance is built, saving it
 * in a mp4 folder inside a ddvedio folder on external storage under the URL's last path segment.
 * Along the way it sets the download state of the WonderfulDetailVo: 1 while running, 2 when done,
 * 0 on an exception. A Handler posts start and finish toasts, and a media scanner broadcast
 * follows the save so the file shows up in media apps.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlario.im.Logger;
import com.renlario.im.vo.teach.wonderfulsecond.WonderfulDetailVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 精彩一秒九宫格界面点击下载，存储本地操作的文件
 */

public class UploadUtilsVedio {
    private Context context;
    private WonderfulDetailVo wonderfulDetailVo;
    private String downLoadAddress;//下载链接地址
    /**
     * Folder name handed to getPatch, giving a path ending in /ddvedio/mp4/.
     */
    private String mSavePath="mp4";;//这是文件存储路径


    /**
     * Percent read so far; only the download thread writes it, and it is only logged: 512 of 2048
     * bytes gives 25.
     */
    private int progress;//进度
    private static final int DOWNLOAD=1;  //开始下载
    private static final int DOWNLOAD_FINISH=2;//下载完成
    private static final int DOWNLOAD_ERROR=3;//下载失败

    /**
     * Field initializers run first, so mHandler is already bound to the Looper of the constructing
     * thread when the download thread starts; no further call is needed to begin.
     */
    public UploadUtilsVedio(Context context,WonderfulDetailVo vo,String downLoadAddress){
        this.context=context;
        this.wonderfulDetailVo =vo;
        this.downLoadAddress=downLoadAddress;
        downloadApkThread down=new downloadApkThread();
        down.start();
    }

    /**
     * Returns the folder path with a trailing slash, creating the folders when absent; when
     * storage is not mounted it shows a toast and returns an empty string.
     */
    protected String getPatch(String patchName) {
        String result_path = "";
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", Toast.LENGTH_LONG).show();
            return result_path;
        }
        try {
            result_path = Environment.getExternalStorageDirectory().getCanonicalFile() + "/ddvedio/" + patchName + "/";
            File file = new File(result_path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result_path;
    }


    private class downloadApkThread extends Thread{


        public downloadApkThread() {
            super();
        }

        @Override
        public void run() {
            try {
                // Set before the storage check; if storage is not mounted, nothing else runs, so
                // the state stays 1 and no message is sent.
                wonderfulDetailVo.setIsDown(1);//设置在下载模块为下载中

                //判断SD卡是否存在——主要是存储本地视频
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    String patch=getPatch(mSavePath);
                    if(downLoadAddress!=null){
                        URL url=new URL(downLoadAddress);
                        HttpURLConnection urlConnection=(HttpURLConnection)url.openConnection();
                        urlConnection.connect();
                        // Content length is -1 when the server sends none.
                        int length=urlConnection.getContentLength();
                        InputStream is=urlConnection.getInputStream();
                        File videoFile=new File(mSavePath);
                        if(!videoFile.exists()){
                            videoFile.mkdir();
                        }
                        // The saved name is the last segment of the address: one ending in
                        // /v/clip.mp4 is saved as clip.mp4.
                        String[] path=downLoadAddress.split("/");
                        File mfile=new File(patch,path[path.length - 1]);
                        FileOutputStream fos=new FileOutputStream(mfile);

                        int count=0;
                        byte[] buf=new byte[1024];
                        // The start toast is queued after the target file is opened and before the
                        // first read.
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        while(true){
                            int numread=is.read(buf);
                            if(numread==-1){
                                break;
                            }
                            fos.write(buf,0,numread);
                            count+=numread;
                            //计算进度条的位置
                            progress=(int)(((float)count/length)*100);
                            Logger.v("xdyLog.KG", "---progress" + progress+ "---");
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        urlConnection.disconnect();
                        // Tells the media scanner about the new file so gallery apps can list it.
                        if(mfile.exists()){
                            Uri data = Uri.fromFile(mfile);
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(data);
                            context.sendBroadcast(intent);
                        }
                    }
                    // Also reached when downLoadAddress is null, so a null address still ends in
                    // state 2 and the finish toast.
                    wonderfulDetailVo.setIsDown(2);
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in connecting, reading or writing resets the state to 0 and sends
                // DOWNLOAD_ERROR.
                wonderfulDetailVo.setIsDown(0);
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }
//用于更新界面的handler
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // DOWNLOAD_ERROR is accepted but shows nothing.
            switch (msg.what){
                case DOWNLOAD:
                    Toast.makeText(context,"开始下载", Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_FINISH:
                    Toast.makeText(context,"下载完成", Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_ERROR:
                    break;
            }
        };
    };
}

/*
 * Wraps the FileDownloader library behind one static call. The call checks its inputs and external
 * storage, then starts a single download to the given path and relays the library's listener
 * events to a small Callback interface. Validation failures come back through the same onError as
 * download failures, so callers have one error path. Pending and warn events are dropped, so
 * callers see only start, progress, pause, completion and error.
 */
package com.renlario.im.module.homework;

import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * APP文件下载器
 * 基于FileDownloader
 */
public class AppFileDownloader {

    /**
     * 下载文件
     *
     * @param savePath 保存地址
     * @param url      下载地址
     * @param callback 回调
     */
    public static void download(String savePath, String url, final Callback callback) {

        // Null or empty arguments are rejected before storage is checked; callback is dereferenced
        // without a check, so it must be non-null.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(url)) {
            callback.onError("下载路径或保存路径不能为空!");
            return;
        }

        // sd卡不存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            callback.onError("下载失败,SD卡不存在");
            return;
        }

        // 开始下载
        FileDownloader.getImpl().create(url).setPath(savePath).setListener(new FileDownloadListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                callback.onStart();
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                callback.onProgress(soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                callback.onSuccess();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                callback.onPaused(soFarBytes, totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The Throwable is reduced to its message, which can be null.
                callback.onError(e.getMessage());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();

    }

    /**
     * 下载文件回调
     */
    public interface Callback {
        void onStart();

        void onProgress(int soFarBytes, int totalBytes);

        void onPaused(int soFarBytes, int totalBytes);

        void onSuccess();

        void onError(String msg);
    }
}

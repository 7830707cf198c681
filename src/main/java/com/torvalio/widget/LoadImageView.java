/*
 * Image view that turns a URI string into a bitmap on a background AsyncTask, scaled against the
 * screen width, then shows it and tells an optional listener. Only one load runs at a time: a
 * request made while one is running is dropped with a toast.
 */
package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlario.im.command.BitmapUtil;
import com.torvalio.common.ToastUtil;

/**
 * 加载图片的控件
 */
public class LoadImageView extends ImageView {
    // 加载到内存中的控件宽度
    private int width;

    /**
     * Most recent load task; its status tells setImageURI and isRunnableLoad whether a load is in
     * progress.
     */
    private LoadAsync loadAsync;

    private LoadFinishListener loadFinishListener;

    public LoadImageView(Context context) {
        super(context);
        init();
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Screen width in pixels, passed to BitmapUtil.uri2Bitmap as the target width.
        width = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public void setLoadFinishListener(LoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    public void setImageURI(String uri) {
        if (loadAsync != null
                && loadAsync.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtil.showLongTime(getContext(), "正在加载图片，请稍候。。。");
        } else {
            // A fresh task is created each time because an AsyncTask instance can execute only
            // once.
            loadAsync = new LoadAsync();
            loadAsync.execute(uri);
        }
    }

    public boolean isRunnableLoad() {
        return loadAsync != null
                && loadAsync.getStatus() == AsyncTask.Status.RUNNING;
    }

    private class LoadAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            ToastUtil.showLongTime(getContext(), "正在加载，请稍候。。。");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return BitmapUtil.uri2Bitmap(params[0], width);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; the result is shown and passed on even when it is null.
            setImageBitmap(result);
            if (loadFinishListener != null) {
                loadFinishListener.onLoadFinish(result);
            }
        }
    }

    public interface LoadFinishListener {
        public void onLoadFinish(Bitmap bitmap);
    }
}

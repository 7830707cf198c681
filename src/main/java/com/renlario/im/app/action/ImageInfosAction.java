/*
 * Lets the user pick local photos, then decodes them into bitmaps in the background before handing
 * the list on. getLocalPhotos opens the picker under PHOTOS_LOCAL. onActivityResult passes the
 * returned list to an internal listener, which starts a LoadAsync. LoadAsync attaches a bitmap to
 * each PhotoInfo, reusing the memory cache where it can, and delivers the filled list on the UI
 * thread to the listener set through setListener.
 */
package com.renlario.im.app.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renlario.im.app.FinalFactory;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.app.ui.BaseActivity;
import com.torvalio.image.ImageInfoAction;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDecoder;

/**
 * 图片选择，获取图片集合等
 * 
 */
public class ImageInfosAction extends ImageInfoAction {
    /**
     * Defaults to true, which decodes at eight times the default display size; false decodes at
     * that size.
     */
    private boolean isBigPicture = true;
    private IPhotoListener listener;
    /**
     * Internal step between the picker result and the public listener, so the caller only ever
     * receives photos that already have bitmaps attached.
     */
    private IPhotoListener localListener;
    private LoadAsync loadAsync;

    public ImageInfosAction(BaseActivity activity) {
        super(activity);
        localListener = new IPhotoListener() {
            @Override
            public void onPhotos(List<PhotoInfo> photoInfos) {
                // A running load is cancelled before a new one starts. A cancelled AsyncTask skips
                // onPostExecute, so the replaced load never calls the listener.
                if (loadAsync != null && loadAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    loadAsync.cancel(true);
                }
                loadAsync = new LoadAsync(activity);
                loadAsync.execute(photoInfos);
            }
        };
    }

    public void setBigPicture(boolean isBigPicture) {
        this.isBigPicture = isBigPicture;
    }

    static final int PHOTOS_LOCAL = 5;

    public interface IPhotoListener {
        public void onPhotos(List<PhotoInfo> photoInfos);
    }

    public void setListener(IPhotoListener listener) {
        this.listener = listener;
    }

    /**
     * 本地图片选择
     * 
     * @param count
     */
    public void getLocalPhotos(int count) {
        Intent intent = new Intent(activity, SelectMultiplePhotoActivity.class);
        intent.putExtra("count", count);
        activity.startActivityForResult(intent, PHOTOS_LOCAL);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result is handled here; the list comes back under "ImageList".
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTOS_LOCAL) {
            List<PhotoInfo> photoInfos = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
            localListener.onPhotos(photoInfos);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each run reuses the activity's wait dialog, stops outside touches from closing it and
     * updates its message for each image.
     */
    private class LoadAsync extends AsyncTask<List<PhotoInfo>, Integer, List<PhotoInfo>> {

        private ProgressDialog dialog;
        private FinalBitmap finalBitmap;

        public LoadAsync(BaseActivity activity) {
            finalBitmap = FinalFactory.createFinalBitmap(activity);
            dialog = activity.getWaitDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在加载图片...");
        }

        @Override
        protected List<PhotoInfo> doInBackground(List<PhotoInfo>... params) {
            List<PhotoInfo> photoInfos = params[0];
            int len = photoInfos.size();

            // doInBackground runs on a worker thread, so calls to the dialog are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });

            // Only images missing from the memory cache are decoded. Cached ones get the
            // bitmap from the memory cache.
            for (int i = 0; i < len; i++) {
                // onProgressUpdate is called directly here on the worker thread, which is why it
                // posts its dialog update to the UI thread. With three photos the message shows 1,
                // then 2, then 3.
                onProgressUpdate(i + 1);

                PhotoInfo photoInfo = photoInfos.get(i);
                Bitmap bitmap = finalBitmap.getBitmapFromMemoryCache(photoInfo.getPath_absolute());
                if (bitmap == null) {
                    FinalBitmap.FinalBitmapConfig config = finalBitmap.getConfig();
                    // Example: with a default display size of 100x100, the big-picture decode
                    // targets 800x800 while the small one targets 100x100. These values are passed
                    // to decodeSampledBitmapFromFile as its width and height.
                    if (isBigPicture) {
                        bitmap = BitmapDecoder.decodeSampledBitmapFromFile(photoInfo.getPath_absolute(),
                                config.defaultDisplayConfig.getBitmapWidth() * 8,
                                config.defaultDisplayConfig.getBitmapHeight() * 8);
                    } else {
                        bitmap = BitmapDecoder.decodeSampledBitmapFromFile(photoInfo.getPath_absolute(),
                                config.defaultDisplayConfig.getBitmapWidth(),
                                config.defaultDisplayConfig.getBitmapHeight());
                    }

                    // The decoded bitmap is cached under the absolute path, so a later load of the
                    // same photo takes the cache branch.
                    photoInfo.setBitmap(bitmap);// 把压缩后的图片保存起来并加入缓存
                    finalBitmap.addBitmapToCache(photoInfo.getPath_absolute(), bitmap);
                } else {
                    photoInfo.setBitmap(bitmap);
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });

            return photoInfos;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(String.format("正在加载第%d张图片...", values[0]));
                }
            });
        }

        @Override
        protected void onPostExecute(List<PhotoInfo> result) {
            super.onPostExecute(result);
            // The caller's listener gets the list only when one was set and a list came back.
            if (listener != null && result != null) {
                listener.onPhotos(result);
            }
        }
    }
}

/*
 * Uploads local photos through AlbumApi, either as a sampled copy or at full resolution, and
 * reports each resulting URL to an IUploadListener. Both upload methods decode the file and rotate
 * it by its EXIF orientation. They then hand it to AlbumApi with a callback that drives the
 * activity's wait dialog and recycles the bitmap once the request ends. On success the callback
 * parses photoUrl from the response. uploadBigBitmap also sends a given thumbnail URL along with
 * the original.
 */
package com.renlario.im.app.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.IOException;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

public class UploadAction {
    private static final String TAG = "UploadAction";

    private BaseActivity activity;
    private IUploadListener listener;
    private AlbumApi albumApi;

    public UploadAction(BaseActivity activity) {
        this.activity = activity;
        albumApi = new AlbumApi();
    }

    public void setListener(IUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Maps the EXIF orientation to a rotation angle. Only ROTATE_90, ROTATE_180 and ROTATE_270
     * give a nonzero value; normal, flipped or missing orientations and unreadable files all give
     * 0.
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /** 将图片按照某个角度进行旋转 */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // On OutOfMemoryError createBitmap leaves returnBm null, so the original is returned
        // unrotated.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // createBitmap can return the source itself, so the source is recycled only when a
        // separate rotated bitmap was made. Callers must drop bm and use the return value.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 将本地的图片进行压缩上传
     * 
     * @param index
     * @param path_absolute
     * @param outWidth
     *            outHeight 输出图片的大小
     */
    public void uploadBitmap(final int index, String path_absolute, int outWidth, int outHeight) {
        // Decodes a sampled copy bounded by outWidth and outHeight. A null result means the file
        // could not be decoded; the method then only shows a toast and closes any open dialog.
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(path_absolute, outWidth, outHeight);

        if (bitmap == null) {
            activity.showToast("相片不存在");
            if (activity.getWaitDialog().isShowing()) {
                activity.getWaitDialog().dismiss();
            }
        } else {
            // Rotation happens after sampling, so for 90 or 270 degrees the uploaded bitmap's
            // width and height are swapped relative to the decoded one.
            int degree = getBitmapDegree(path_absolute);
            Bitmap degreeBitmap;
            if (degree != 0) {
                degreeBitmap = rotateBitmapByDegree(bitmap, degree);
            } else {
                degreeBitmap = bitmap;
            }
            // A final copy lets the anonymous callback recycle the exact bitmap that was uploaded.
            final Bitmap bitmap1 = degreeBitmap;
            albumApi.upload(activity.getUserInfoVo().getUid(), "2", degreeBitmap, new PanLvApi.ClientAjaxCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    // index is zero-based, so index 0 shows as photo 1.
                    String tipString = "正在上传第" + (index + 1) + "张照片...";
                    activity.getWaitDialog().setMessage(tipString);
                    activity.getWaitDialog().setCancelable(false);
                    activity.getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // The bitmap is recycled as soon as the request finishes, whether it succeeded
                    // or failed; the isRecycled check keeps it from being recycled twice.
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                    // ErrorCode.getData reduces the raw response to its data part; an empty result
                    // is treated as a timeout and closes the dialog.
                    t = ErrorCode.getData(activity, t);
                    if (TextUtils.isEmpty(t)) {
                        activity.getWaitDialog().dismiss();
                        activity.showToast("网络超时,请稍候再试");
                    } else {
                        Logger.i(TAG, "UploadAction---上传缩略图---" + t);
                        JSONObject obj = JSON.parseObject(t);
                        String photoUrl = obj.getString("photoUrl");
                        Logger.i(TAG, "UploadAction---上传缩略图---" + photoUrl);
                        // On success the wait dialog is left showing while the listener runs; the
                        // listener gets the same index that was passed in.
                        if (listener != null) {
                            listener.onUpload(index, photoUrl);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                    // Failure closes the dialog and shows the message that came with the failure.
                    activity.getWaitDialog().dismiss();
                    activity.showToast("服务器响应错误:" + strMsg);
                }
            });
        }
    }

    /**
     * 将本地的原图上传
     * 
     * @param index
     * @param path_absolute
     */
    public void uploadBigBitmap(final int index, String path_absolute, String thumbPhotoUrl) {
        // Decodes at full resolution with no sampling, unlike uploadBitmap, so large photos take
        // far more memory; a failed decode takes the same toast-and-dismiss path.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path_absolute, options);

        if (bitmap == null) {
            activity.showToast("相片不存在");
            if (activity.getWaitDialog().isShowing()) {
                activity.getWaitDialog().dismiss();
            }
        } else {
            int degree = getBitmapDegree(path_absolute);
            Bitmap degreeBitmap;
            if (degree != 0) {
                degreeBitmap = rotateBitmapByDegree(bitmap, degree);
            } else {
                degreeBitmap = bitmap;
            }

            final Bitmap bitmap1 = degreeBitmap;
            // thumbPhotoUrl is passed to AlbumApi unchanged, together with the rotated bitmap.
            albumApi.uploadBigBitmap(degreeBitmap, thumbPhotoUrl, new PanLvApi.ClientAjaxCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    String tipString = "正在上传第" + (index + 1) + "张照片...";
                    activity.getWaitDialog().setMessage(tipString);
                    activity.getWaitDialog().setCancelable(false);
                    activity.getWaitDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                    t = ErrorCode.getData(activity, t);
                    if (TextUtils.isEmpty(t)) {
                        activity.getWaitDialog().dismiss();
                        activity.showToast("网络超时,请稍候再试");
                    } else {
                        Logger.i(TAG, "UploadAction---上传大图---" + t);
                        JSONObject obj = JSON.parseObject(t);
                        String photoUrl = obj.getString("photoUrl");
                        Logger.i(TAG, "UploadAction---上传大图---" + photoUrl);
                        if (listener != null) {
                            // Reports through onBigUpload rather than onUpload, so one listener
                            // can tell the two upload kinds apart.
                            listener.onBigUpload(index, photoUrl);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    activity.getWaitDialog().dismiss();
                    activity.showToast("服务器响应错误:" + strMsg);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                }
            });
        }
    }

    /**
     * Both callbacks get the caller's index and the photoUrl parsed from the response; neither is
     * called on failure or on an empty response.
     */
    public interface IUploadListener {

        public void onUpload(int pos, String url);

        public void onBigUpload(int pos, String url);
    }
}

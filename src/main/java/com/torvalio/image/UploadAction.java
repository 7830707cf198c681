/*
 * Turns a local photo into a downscaled, upright JPEG, or takes a video file as it is, and posts
 * it as a multipart form to the file server's upload address. Both paths build the same base form
 * in newParams, differing only in fileType. post then shows the activity's loading dialog and
 * sends the form asynchronously, and the callback reads photoUrl from the response data and passes
 * it with the index to onUpload. Local check failures, an empty photoUrl and transport failures
 * end in fail, which dismisses the dialog and shows a toast.
 */
package com.torvalio.image;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.im.Constants;
import com.renlario.im.Logger;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Uploads local photos (scaled down and turned upright) and videos to the file server, one at a
 * time, showing the activity's loading dialog; the listener gets the caller's index with the
 * returned photoUrl. The dialog stays up after a success, so the caller can start the next
 * upload, and is dismissed on any failure.
 */
public class UploadAction {
    private static final String TAG = "UploadAction";
    /**
     * Upload address on the file server host taken from Constants.
     */
    private static final String UPLOAD_URL = Constants.ApiUrl.FILESERVER + "/cellPhoneUploadFileFullNew_upload.jhtml";
    /**
     * Default decode bound used by uploadBitmap, 720 x 1280.
     */
    private static final int DEF_WIDTH = 720;
    private static final int DEF_HEIGHT = 1280;

    /**
     * onUpload answers uploadBitmap and uploadVideo; onBigUpload is for full-size copies.
     */
    public interface IUploadListener {
        /**
         * pos echoes the index given to the upload call.
         */
        void onUpload(int pos, String url);

        void onBigUpload(int pos, String url);
    }

    private final BaseActivity activity;
    private IUploadListener listener;

    public UploadAction(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(IUploadListener listener) {
        this.listener = listener;
    }

    public void uploadBitmap(int index, String path) {
        uploadBitmap(index, path, DEF_WIDTH, DEF_HEIGHT);
    }

    /**
     * Decodes the photo toward outWidth x outHeight, turns it by its EXIF orientation and uploads
     * it as a JPEG.
     */
    public void uploadBitmap(int index, String path, int outWidth, int outHeight) {
        // An empty path and an undecodable file both end in the "相片不存在" toast.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapDecoder.decodeSampledBitmapFromFile(path, outWidth, outHeight);
        if (bitmap == null) {
            fail("相片不存在");
            return;
        }
        // EXIF is read from the original file because the decoded bitmap carries no orientation.
        int degree = getBitmapDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself; recycling in that case would destroy the
            // only copy.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 80 JPEG into memory; the bitmap is recycled right after, as only these bytes are
        // sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        bitmap.recycle();
        // fileType "2" is sent by the photo path and "4" by the video path.
        RequestParams rp = newParams("2");
        rp.addBodyParameter("userfile", new ByteArrayInputStream(baos.toByteArray()), "image/jpeg", "upload.jpg");
        // index + 1 makes the tip count from one, e.g. index 0 reads as photo 1.
        post(index, rp, "正在上传第" + (index + 1) + "张照片...");
    }

    /**
     * Uploads the file unchanged as a video.
     */
    public void uploadVideo(int index, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            fail("文件不存在");
            return;
        }
        RequestParams rp = newParams("4");
        rp.addBodyParameter("userfile", new File(path));
        // A read timeout of 300000 ms, five minutes, for large video files.
        rp.setReadTimeout(300000);
        post(index, rp, "正在上传第" + (index + 1) + "个附件...");
    }

    private RequestParams newParams(String fileType) {
        RequestParams rp = new RequestParams(UPLOAD_URL);
        rp.setMultipart(true);
        // Needs the activity's user info to be present; its uid is sent with every upload.
        rp.addBodyParameter("uid", activity.getUserInfoVo().getUid());
        rp.addBodyParameter("fileType", fileType);
        rp.addBodyParameter("action", "upload");
        return rp;
    }

    private void post(final int index, RequestParams rp, final String tip) {
        final ProgressDialog dialog = activity.getLoadingDialog();
        dialog.setMessage(tip);
        dialog.setCancelable(false);
        // The dialog may still be up from an earlier upload; in that case only its message
        // changes.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        x.http().post(rp, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Server error codes are left to ErrorCode; here only the dialog is closed.
                if (ErrorCode.isError(activity, t)) {
                    dialog.dismiss();
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // For example, data {"photoUrl":"x"} gives "x"; missing data or a missing key
                // gives null and the timeout toast.
                String url = TextUtils.isEmpty(data) ? null : JSON.parseObject(data).getString("photoUrl");
                if (TextUtils.isEmpty(url)) {
                    fail("网络超时,请稍候再试");
                    return;
                }
                Logger.i(TAG, "上传完成[" + index + "]:" + url);
                if (listener != null) {
                    listener.onUpload(index, url);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Transport failures show the failure message after the prefix.
                fail("服务器响应错误:" + strMsg);
            }
        });
    }

    private void fail(String tip) {
        // isShowing is checked because a failure before any post happens with no dialog up; then
        // only the toast shows.
        if (activity.getLoadingDialog().isShowing()) {
            activity.getLoadingDialog().dismiss();
        }
        activity.showToast(tip);
    }

    /**
     * The EXIF rotation in degrees, 0 when there is none or the file can't be read.
     */
    private static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored and other orientations give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

/*
 * Drives a camera or gallery picture request through activity results. The four public getters
 * start the camera or the gallery, each with its own request code. onActivityResult maps that code
 * either straight to deliver or to startCrop, whose result comes back as REQUEST_CROP and is then
 * delivered. deliver decodes the Uri with a power-of-two sample size toward outWidth x outHeight
 * and hands the bitmap, tagged TYPE_CAMERA or TYPE_LOCAL, to the listener. cameraFile, cropFile
 * and cropType carry state from the start call to the result, so only the instance that started a
 * request can finish it.
 */
package com.torvalio.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.torvalio.common.FileTool;
import com.torvalio.common.ToastUtil;

import java.io.File;
import java.io.InputStream;

/**
 * Gets one picture for the caller: taken with the camera or picked from the gallery, optionally
 * cropped square by the system crop screen, decoded toward outWidth x outHeight and handed to the
 * OnBitmapListener. The activity must forward onActivityResult here.
 */
public class ImageInfoAction {
    /**
     * Type tags passed to the listener to say where the picture came from; a cropped picture keeps
     * the tag of its source.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_LOCAL = 2;

    /**
     * Request codes that tell the results apart; they must not clash with other request codes used
     * by the hosting activity.
     */
    private static final int REQUEST_CAMERA = 14001;
    private static final int REQUEST_LOCAL = 14002;
    private static final int REQUEST_CROP_CAMERA = 14003;
    private static final int REQUEST_CROP_LOCAL = 14004;
    private static final int REQUEST_CROP = 14005;

    public interface OnBitmapListener {
        void getToBitmap(int bimType, Bitmap bm);
    }

    protected final Activity activity;
    private OnBitmapListener listener;
    /**
     * Target size for both decoding and the crop output, 480 x 480 unless set before the request
     * starts.
     */
    private int outWidth = 480;
    private int outHeight = 480;
    private File cameraFile;
    private File cropFile;
    private int cropType;

    public ImageInfoAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new picture file name, e.g. IMG_20240301101500123.jpg.
     */
    public static String getPhotoFileName() {
        // Only makes a name: no file is created, and cameraFile is left unchanged.
        return FileTool.createFileName("IMG_", ".jpg");
    }

    /**
     * The file the camera writes the last picture asked for into; null before any.
     */
    public File getCurrCameraPhotoFile() {
        return cameraFile;
    }

    public void setOnBitmapListener(OnBitmapListener listener) {
        this.listener = listener;
    }

    public void setOutWidth(int outWidth) {
        this.outWidth = outWidth;
    }

    public void setOutHeight(int outHeight) {
        this.outHeight = outHeight;
    }

    public void getCameraPhoto() {
        startCamera(REQUEST_CAMERA);
    }

    public void getLocolPhoto() {
        startGallery(REQUEST_LOCAL);
    }

    /**
     * Camera picture that goes through the crop screen before delivery, unlike getCameraPhoto.
     */
    public void getCropCameraPhoto() {
        startCamera(REQUEST_CROP_CAMERA);
    }

    public void getCropLocolPhoto() {
        startGallery(REQUEST_CROP_LOCAL);
    }

    private void startCamera(int requestCode) {
        String dir = FileTool.getExternalCacheDir(activity, "Camera");
        if (dir == null) {
            ToastUtil.showShortTime(activity, "sd卡不可用");
            return;
        }
        // Set before launching, because onActivityResult finds the camera's output only through
        // this field; each request gets a new name.
        cameraFile = new File(dir, FileTool.createFileName("IMG_", ".jpg"));
        // The camera app gets a file:// output, as elsewhere in the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, requestCode);
    }

    private void startGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles only this action's requests; every other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The gallery returns the picked picture as data, while the camera result is read from
        // cameraFile instead.
        Uri picked = data == null ? null : data.getData();
        switch (requestCode) {
            case REQUEST_CAMERA:
                deliver(TYPE_CAMERA, fileUri(cameraFile));
                break;
            case REQUEST_LOCAL:
                deliver(TYPE_LOCAL, picked);
                break;
            case REQUEST_CROP_CAMERA:
                startCrop(TYPE_CAMERA, fileUri(cameraFile));
                break;
            case REQUEST_CROP_LOCAL:
                startCrop(TYPE_LOCAL, picked);
                break;
            case REQUEST_CROP:
                // cropType recalls whether the cropped picture started from the camera or the
                // gallery.
                deliver(cropType, fileUri(cropFile));
                break;
        }
    }

    /**
     * Opens the system crop screen for a square of outWidth x outHeight; without one the
     * picture is used uncropped.
     */
    private void startCrop(int type, Uri source) {
        String dir = FileTool.getExternalCacheDir(activity, "Camera");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // If any piece is missing, the source itself is delivered, so the listener still gets an
        // uncropped picture decoded toward outWidth x outHeight.
        if (source == null || dir == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            deliver(type, source);
            return;
        }
        // Stored on the instance because the crop result arrives in a later onActivityResult call.
        cropType = type;
        cropFile = new File(dir, FileTool.createFileName("CROP_", ".jpg"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outWidth);
        intent.putExtra("outputY", outHeight);
        intent.putExtra("scale", true);
        // Asks the crop screen to write to EXTRA_OUTPUT, the cropFile that REQUEST_CROP later
        // decodes, rather than put the bitmap into the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Null when the file is unknown, e.g. after the activity was recreated.
     */
    private static Uri fileUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    private void deliver(int type, Uri uri) {
        Bitmap bitmap = decode(uri);
        // A failed decode shows a toast; the listener hears only about successes.
        if (bitmap == null) {
            ToastUtil.showShortTime(activity, "图片读取失败");
        } else if (listener != null) {
            listener.getToBitmap(type, bitmap);
        }
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds to choose the sample size; the stream is opened
            // again below because this pass consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // For example, a 3000 x 2000 picture with a 480 x 480 target gives 4 and decodes at
            // 750 x 500; with unknown bounds the loop stops at once and the size stays 1.
            options.inSampleSize = BitmapDecoder.calculateInSampleSize(options.outWidth, options.outHeight, outWidth, outHeight);
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}

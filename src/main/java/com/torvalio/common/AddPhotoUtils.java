/*
 * Launches either the system camera or the in-app multi-photo picker after a runtime permission
 * check, so the calling Activity gets its result in onActivityResult under one of two fixed
 * request codes. The camera path builds a new jpg path under a lazily resolved camera directory
 * and keeps it in mPhotoAbsPath, because the camera writes the image to that file rather than
 * returning it. When the permission check fails, both paths show the helper's error text as a
 * toast.
 */
package com.torvalio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renlario.im.photo.SelectMultiplePhotoActivity;

import java.io.File;

/**
 * 添加图片的工具类
 */
public class AddPhotoUtils {
    /**
     * Resolved only on the first successful camera open and reused afterwards; a caller may preset
     * it to choose another directory.
     */
    public String mCameraDir;//拍摄照片的总目录
    /**
     * Overwritten on every camera open, so it names only the most recent capture target; read it
     * when handling the ADD_PHOTO_CAMERA result, before opening the camera again.
     */
    public String mPhotoAbsPath;//拍摄图片的绝对路径

    /**
     * Request codes for startActivityForResult; they must differ from each other and from any
     * other request code the activity uses.
     */
    public static final int ADD_PHOTO_CAMERA = 50010;//拍照
    public static final int ADD_PHOTO_LOCAL = 50011;//相册


    /**
     * 打开摄像头,需要在activity中处理onActivityResult的结果
     */
    public void openCamera(final Activity activity) {
        PermissionUtils.checkPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
            @Override
            public void success() {
                // If the cache directory cannot be resolved, return before launching the camera,
                // leaving mPhotoAbsPath unchanged.
                if (TextUtils.isEmpty(mCameraDir)) {
                    mCameraDir = FileTool.getExternalCacheDir(activity, "Camera");
                    if (TextUtils.isEmpty(mCameraDir)) {
                        ToastUtil.showShortTime(activity, "sd卡不可用");
                        return;
                    }
                }
                // The file name is appended with no separator, so mCameraDir must already end with
                // one for the file to land inside that directory.
                mPhotoAbsPath = mCameraDir + FileTool.createFileName("IMG_", ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app save the full image to this file instead of
                // putting a thumbnail in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoAbsPath)));
                activity.startActivityForResult(intent, ADD_PHOTO_CAMERA);
            }

            @Override
            public void fail(String errorTip) {
                ToastUtil.showShortTime(activity, errorTip);
            }
        });
    }

    /**
     * 打开相册,需要在activity中处理onActivityResult的结果
     *
     * @param selectCount 要选择的图片数量
     * @param maxCount    图片的最大size
     */
    public void openPhoto(final Activity activity, final int selectCount, final int maxCount) {
        PermissionUtils.checkPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
            @Override
            public void success() {
                Intent photoIntent = new Intent(activity, SelectMultiplePhotoActivity.class);
                // These extra keys must match the keys SelectMultiplePhotoActivity reads.
                photoIntent.putExtra("count", selectCount);
                photoIntent.putExtra("maxpicsize", maxCount);
                activity.startActivityForResult(photoIntent, ADD_PHOTO_LOCAL);
            }

            @Override
            public void fail(String errorTip) {
                ToastUtil.showShortTime(activity, errorTip);
            }
        });
    }

}

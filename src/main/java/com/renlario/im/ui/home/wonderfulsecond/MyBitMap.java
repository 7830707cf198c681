/*
 * Takes one frame from a video file, shrinks it and recompresses it as JPEG to keep it small, and
 * can also write the result to a file. The frame is encoded to a byte buffer, decoded again with a
 * sample size of 4, and re-encoded at a lower quality when it is still larger than 50 KB. Any
 * failure to read the video returns null.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyBitMap {

    /**
     * 获取视频缩略图
     *
     * @param videoPath  视频路径
     * @param bitmappath 缩略图保存路径，为空时不保存
     * @return 缩略图，获取失败时为null
     */
    public static Bitmap getVideoThumbnail(String videoPath, String bitmappath) {
        Bitmap bitmap = null;
        // Released in finally so the retriever is freed even when the path can't be read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the image size into options; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, options);
        options.inJustDecodeBounds = false;
        // Each side is divided by 4, so a 1920×1080 frame becomes 480×270, one sixteenth of the
        // pixels.
        options.inSampleSize = 4;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, options);
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer kilobytes of the full-quality JPEG.
        int size = baos.toByteArray().length / 1024;
        // 超过50KB时按大小降低压缩质量，最低为10
        if (size > 50) {
            // Quality shrinks in proportion to size: 100 KB gives 50, 200 KB gives 25, and 800 KB
            // gives 6, which is raised to the minimum of 10.
            int compresspersent = 5000 / size;
            if (compresspersent < 10) {
                compresspersent = 10;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compresspersent, baos);
            isBm = new ByteArrayInputStream(baos.toByteArray());
            // Decoded again so the returned bitmap carries the reduced quality and not only the
            // saved bytes.
            bitmap = BitmapFactory.decodeStream(isBm, null, null);
        }
        // The saved file is a quality-100 encoding of the already reduced bitmap; a write failure
        // is only logged and the bitmap is still returned.
        if (!TextUtils.isEmpty(bitmappath)) {
            File f = new File(bitmappath);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(f));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;

    }
}

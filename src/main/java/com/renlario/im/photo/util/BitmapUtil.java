package com.renlario.im.photo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String EDIT_TEMP_NAME = "edit_temp.jpg";

    /**
     * Writes bitmap as a JPEG to the app's cache (replacing the previous temporary image) and
     * returns its path, or null when there is no bitmap or it cannot be written.
     */
    public static String saveEditTempBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, EDIT_TEMP_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

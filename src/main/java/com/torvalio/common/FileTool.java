package com.torvalio.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件/SD卡工具
 */
public class FileTool {

    public static long SDCardAvailable() {
        long bytes = -1;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Multiplies as long so large cards do not overflow int; -1 means unreadable.
            bytes = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Requires more than 40 MB free.
     */
    public static boolean isSDCardAvailable() {
        return SDCardAvailable() > 40L * 1024L * 1024L;
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's external cache directory plus dirName, created if needed, ending with a path
     * separator so callers may append a file name. An activity may call this from a field
     * initializer, before its base context is attached; the standard path is built from the
     * storage root then. Returns null when no external storage can be written.
     */
    public static String getExternalCacheDir(Context context, String dirName) {
        File cache = null;
        if (context != null && !(context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() == null)) {
            cache = context.getExternalCacheDir();
        }
        if (cache == null) {
            if (!isMounted()) {
                return null;
            }
            cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renlario.im/cache");
        }
        File dir = new File(cache, dirName == null ? "" : dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * prefix + time stamp to the millisecond + suffix, e.g. "IMG_20240101120000123.jpg". A null
     * prefix counts as empty.
     */
    public static String createFileName(String prefix, String suffix) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return (prefix == null ? "" : prefix) + time + (suffix == null ? "" : suffix);
    }
}

// Stand-in for afinal's Utils (afinal is not served): the cache folders FinalBitmap and the
// older screens use.
package net.tsz.afinal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class Utils {
    private Utils() { }

    /** The app's external cache folder, else its internal one. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** A named folder under the external cache when the card is mounted, else under the internal cache. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir(context) : context.getCacheDir();
        return new File(base, uniqueName);
    }
}

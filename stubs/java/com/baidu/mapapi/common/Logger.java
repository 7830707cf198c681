// Stand-in for the Baidu map SDK's Logger (com.baidu.mapapi.common.Logger): writes to the log.
package com.baidu.mapapi.common;

import android.util.Log;

public class Logger {
    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

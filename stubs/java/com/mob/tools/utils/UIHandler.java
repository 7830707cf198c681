// Stand-in for MobTools' UIHandler (com.mob.tools.utils.UIHandler): hands a message to a callback
// on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
    private static Handler sHandler;

    public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
        synchronized (UIHandler.class) {
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
        }
        return sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        });
    }
}

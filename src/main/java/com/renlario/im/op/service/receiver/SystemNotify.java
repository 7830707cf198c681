package com.renlario.im.op.service.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.vo.NotifyVo;

public class SystemNotify {
    public static final int NOTION_ID = 1;

    public static final int NOTIFY_ID = 2;

    public static final int SYS_NOTIFY_ID = 3;

    public static final int TEACH_COMMENT_ID = 4;

    public static final int REGISTRATION_ID = 5;

    public static final int PARENT_WARN_ID = 6;

    public static final int RECIPE_ID = 7;
    public static final int CHARGE_ID = 8;
    public static final int CLASS_SHOW_ID = 9;
    public static final int WDF_SEC_ID = 10;

    private SnsService service;
    private NotificationManager notificationManager;

    /**
     * 1000 * 60 * 10 = 600,000 ms, which is ten minutes.
     */
    private static final long distanceTime = 1000 * 60 * 10;
    private long curTimeMillis = 0;

    public SystemNotify(SnsService context) {
        service = context;
        // Notification service obtained from the SnsService passed in.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Plays the device's default notification sound once.
     */
    public static void playSystemMusic(Context ctx) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(ctx, uri);
        rt.play();
    }

    /**
     * 当前程序是否在前台运行
     */
    private static boolean isRunningForeground(Context context) {
        // Compares the top task's activity package with this app's package. get(0) throws when no
        // task is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        String curPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        if (!TextUtils.isEmpty(curPackageName) && curPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public void notify(NotifyVo notifyVo) {
    }
}

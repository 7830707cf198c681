/*
 * Posts the tray notification for a handled push. Each push type maps to a fixed notification id
 * and a short label, so a later push of the same kind replaces the earlier entry, and tapping the
 * entry opens IndexTabActivity. The service context and NotificationManager are taken once at
 * construction. The time of the last sound is kept per instance to space out sounds.
 */
package com.renlario.im.op.service.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.renlario.im.R;
import com.renlario.im.command.SystemMusic;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.vo.NotifyVo;
import com.renlario.im.ui.IndexTabActivity;

public class SystemNotify {
    /**
     * Fallback id for types without a case in notify. The ids 1 to 10 also serve as the
     * PendingIntent request codes.
     */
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
     * 1000 * 60 * 10 = 600,000 ms, ten minutes; the product fits in an int before it is widened to
     * long.
     */
    private static final long distanceTime = 1000 * 60 * 10;
    /**
     * Starts at 0, so the first notification always plays its sound.
     */
    private long curTimeMillis = 0;

    public SystemNotify(SnsService context) {
        service = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Plays the default notification ringtone at once. notify calls SystemMusic.playSystemMusic
     * instead.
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
        ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares the package of its top activity with
        // this app's package.
        String curPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        if (!TextUtils.isEmpty(curPackageName) && curPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Shows a stored push in the tray, one entry a kind (a newer push of the kind replaces it),
     * opening the app; the sound plays at most once in distanceTime.
     */
    public void notify(NotifyVo notifyVo) {
        int id = NOTION_ID;
        String msg = "系统消息";
        switch (notifyVo.getType()) {
            case NotifyType.COOK_BOOKERS: id = RECIPE_ID; msg = "宝宝食谱"; break;
            case NotifyType.COMMENT_INFO: id = TEACH_COMMENT_ID; msg = "教师点评"; break;
            case NotifyType.PUSH_NOTIFY: id = NOTIFY_ID; msg = "校园通知"; break;
            case NotifyType.PUSH_CHARGE: id = CHARGE_ID; msg = "缴费通知"; break;
            case NotifyType.PUSH_CLASS_SHOW: id = CLASS_SHOW_ID; msg = "班级展示"; break;
            case NotifyType.PUSH_WDF_SEC: id = WDF_SEC_ID; msg = "精彩瞬间"; break;
            case NotifyType.PARENT_WARN: id = PARENT_WARN_ID; msg = "家长叮嘱"; break;
            case NotifyType.PICK_UP_INFO: id = REGISTRATION_ID; msg = "考勤接送"; break;
            case NotifyType.CHECK_NOTICE: id = SYS_NOTIFY_ID; msg = "审核通知"; break;
            // Approval and ad pushes share SYS_NOTIFY_ID, so either one replaces the other's tray
            // entry.
            case NotifyType.AD_NOTICE: id = SYS_NOTIFY_ID; msg = "微通知"; break;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the service, not an activity, starts
        // IndexTabActivity.
        Intent intent = new Intent(service, IndexTabActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using id as the request code gives each kind its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes that intent in place.
        notificationManager.notify(id, new NotificationCompat.Builder(service).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name)).setContentText(msg).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
        long cur = System.currentTimeMillis();
        // For example, after a sound at time t, a push at t+5 min stays silent, while one at t+11
        // min plays and moves the mark to its own time.
        if (cur - curTimeMillis > distanceTime) {
            curTimeMillis = cur;
            SystemMusic.playSystemMusic(service);
        }
    }
}

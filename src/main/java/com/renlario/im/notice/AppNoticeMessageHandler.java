/*
 * Turns a received push notice into either a tray notification or, for type 217, an immediate
 * screen launch. handleNoticePushMessage is the entry point: it asks generateNoticeIntent for an
 * intent that always opens IndexTabActivity and carries the type-specific destination intent plus
 * the notice type, user id and student id as extras. For tray notices that intent is wrapped in a
 * PendingIntent keyed by a fresh id from a process-wide counter and posted through the system
 * NotificationManager, followed by a NoticeNeedRefreshEvent on the default EventBus. All members
 * are static and the class cannot be instantiated.
 */
package com.renlario.im.notice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.module.homework.detail.parent.HomeworkDetailParentActivity;
import com.renlario.im.module.homework.detail.teacher.HomeworkDetailTeacherActivity;
import com.renlario.im.photo.util.TimeUtil;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.OtherLoginTipActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.circle.ArticleDetailActivity;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherSelfActivity;
import com.renlario.im.ui.home.classhow.GalleryActivity;
import com.renlario.im.ui.home.parentwarn.ParentWarnDetailActivity;
import com.renlario.im.ui.home.recipes.RecipeWeekListActivity;
import com.renlario.im.ui.home.schedule.ScheduleParentActivity;
import com.renlario.im.ui.home.wonderfulsecond.WonderfulSecondDetailActivity;
import com.renlario.im.ui.me.charge.ChargeDetailActivity;
import com.renlario.im.ui.teach.diy.DiyDetailActivity;
import com.renlario.im.ui.teach.picbook.PicBookSearchActivity;
import com.renlario.im.ui.teach.picbook.PicStoryActivity;
import com.renlario.im.ui.teach.science.ScienceLibraryDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

public class AppNoticeMessageHandler {
    private AppNoticeMessageHandler() {
    }

    /**
     * Extra keys put on the IndexTabActivity intent; KEY_EXTRA_NOTICE_INTENT holds the nested
     * destination intent, which is null for a type that no branch handles.
     */
    public static final String KEY_EXTRA_NOTICE_INTENT = "KEY_EXTRA_NOTICE_INTENT";
    public static final String KEY_EXTRA_NOTICE_TYPE = "KEY_EXTRA_NOTICE_TYPE";
    public static final String KEY_EXTRA_NOTICE_USER_ID = "KEY_EXTRA_NOTICE_USER_ID";
    public static final String KEY_EXTRA_NOTICE_STUDENT_ID = "KEY_EXTRA_NOTICE_STUDENT_ID";

    /**
     * Seeded with the low 32 bits of the current time in milliseconds, so the start value can be
     * negative and differs between process starts; incrementAndGet wraps from Integer.MAX_VALUE to
     * Integer.MIN_VALUE rather than failing.
     */
    private static final AtomicInteger sNotificationId = new AtomicInteger((int) System.currentTimeMillis());

    /**
     * 处理通知消息
     */
    public static void handleNoticePushMessage(Context context, String title, String msg, NoticePushVo noticePushVo) {
        // Logs the full payload, title and content included, before the null check so that a null
        // push is logged too.
        Log.e("===>", "handleNoticePushMessage:" + (noticePushVo == null ? "null" : noticePushVo.toString()));

        // A null payload produces nothing: no notification, no launch and no refresh event.
        if (noticePushVo == null) {
            return;
        }

        // Type 217 skips the tray: the index screen starts at once from the application context,
        // which needs FLAG_ACTIVITY_NEW_TASK because that context is not an activity. No refresh
        // event is posted on this path.
        if (217 == noticePushVo.getNoticeType()) {
            Intent intent = generateNoticeIntent(context, noticePushVo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } else {
            // The same id serves as the notification id and as the PendingIntent request code,
            // tying each tray entry to its own tap target.
            int notifyId = generateNotificationId(noticePushVo);
            showNotification(context, notifyId, title, msg,
                    generateNotificationPendingIntent(context, noticePushVo, notifyId));
            // Runs only on the tray path, after the notification has been posted.
            refreshUnreadState();
        }
    }

    /**
     * Removes every notification this app has shown through the manager, not only those posted by
     * this class.
     */
    public static void cancelAllNotifications(Context context) {
        getNotificationManager(context).cancelAll();
    }

    private static int generateNotificationId(NoticePushVo noticePushVo) {
        DateUtil.getCurrentYear();
        DateUtil.getCurrentMonth();
        DateUtil.getCurrentDay();
        // Each notice takes the next value of a counter seeded from the clock, so notices posted
        // in the same process get distinct tray entries.
        return sNotificationId.incrementAndGet();
    }

    /**
     * Observers receive only the signal; no notice data travels with the event.
     */
    private static void refreshUnreadState() {
        EventBus.getDefault().post(new NoticeNeedRefreshEvent());
    }

    /**
     * Posts one high-priority notification with default sound, vibration and light;
     * setOnlyAlertOnce only affects re-posts under the same id, and each call here passes a fresh
     * id from the counter.
     */
    private static void showNotification(Context context, int inotifyId, String title, String msg, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 小图标
        builder.setSmallIcon(R.drawable.ic_launcher);
        // 标题
        builder.setContentTitle(title);
        // 提示内容
        builder.setContentText(msg);
        // 设置点击后通迅消失
        builder.setAutoCancel(true);
        // 声音,震动,呼吸灯
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // A null PendingIntent leaves the notification without a tap action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        getNotificationManager(context).notify(inotifyId, builder.build());
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null only for a null payload, which showNotification tolerates by posting without a
     * tap action.
     */
    private static PendingIntent generateNotificationPendingIntent(Context context, NoticePushVo noticePushVo, int requestCode) {
        if (noticePushVo == null) {
            return null;
        }

        Intent intent = generateNoticeIntent(context, noticePushVo);

        // Set on the outer index intent; the nested destination intent keeps whatever flags its
        // own builder gave it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent matching ignores extras, so each notice's own request code (its notification id)
        // keeps its target: FLAG_UPDATE_CURRENT only rewrites a notice that replaces that entry.
        return PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the screen shown for type 217; loginTime is the device's current clock time as
     * formatted by TimeUtil, not a time carried in the push.
     */
    private static Intent getIntentForceLogout(Context context, String loginTime) {
        Intent intent = new Intent(context, OtherLoginTipActivity.class);
        intent.putExtra("loginTime", loginTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null only for a null payload; otherwise it returns an IndexTabActivity intent with
     * the destination chosen by noticeType nested inside it.
     */
    private static Intent generateNoticeIntent(Context context, NoticePushVo noticePushVo) {
        if (noticePushVo == null) {
            return null;
        }

        int noticeType = noticePushVo.getNoticeType();
        NoticePushVo.ExtVo ext;

        // A missing ext is replaced by an empty ExtVo so every getter below returns null instead
        // of throwing; destinations then receive null ids or urls.
        if (noticePushVo.getExt() == null) {
            ext = new NoticePushVo.ExtVo();
        } else {
            ext = noticePushVo.getExt();
        }

        String title = noticePushVo.getTitle();
        String content = noticePushVo.getContent();

        // Stays null for any type with no matching branch, including the default 0, so the index
        // screen receives a null nested intent.
        Intent noticeIntent = null;

        if (noticeType == 217) {
            noticeIntent = getIntentForceLogout(context, TimeUtil.getCurrentTimeHHSSMM());
        } else if (noticeType == 46) {
            // 审核通知
            noticeIntent = getIntentH5(context, "审核通知", ext.getUrl());
        } else if (noticeType == 201) {
            // 校园通知
            noticeIntent = getIntentH5(context, "校园通知", ext.getUrl());
        } else if (noticeType == 23) {
            // 点评
            noticeIntent = getIntentH5(context, "点评", ext.getUrl());
        } else if (noticeType == 102) {
            // 工作汇报
            noticeIntent = getIntentH5(context, "工作汇报", ext.getUrl());
        } else if (noticeType == 208) {
            // 问卷调查
            noticeIntent = getIntentH5(context, "问卷调查", ext.getUrl());
        } else if (noticeType == 209) {
            // 故事汇
            noticeIntent = getIntentH5(context, "故事汇", ext.getUrl());
        } else if (noticeType == 44) {
            // Types 44, 1 and 42 show the push's own title and content rather than loading
            // anything by id.
            noticeIntent = getIntentTitleContent(context, title, content);
        } else if (noticeType == 1) {
            noticeIntent = getIntentTitleContent(context, title, content);
        } else if (noticeType == 42) {
            noticeIntent = getIntentTitleContent(context, title, content);
        } else if (noticeType == 51) {
            // 告警详情
            noticeIntent = ParentWarnDetailActivity.getStartIntent(context, false, ext.getChargedId());
        } else if (noticeType == 21) {
            //每周的食谱
            noticeIntent = RecipeWeekListActivity.getStartIntent(context, false, ext.getCompInfoId(), "",
                    ext.getStudentId());
        } else if (noticeType == 202) {
            //缴费详情
            noticeIntent = ChargeDetailActivity.getStartIntent(context, false, ext.getPayId(), null, false);
        } else if (noticeType == 203) {
            //相册
            noticeIntent = GalleryActivity.getStartIntent(context, false, ext.getAlbumId());
        } else if (noticeType == 204) {
            //更多精彩
            noticeIntent = WonderfulSecondDetailActivity.getStartIntent(context, false, ext.getMomentId());
        } else if (noticeType == 205) {
            //文章详情
            noticeIntent = ArticleDetailActivity.getStartIntent(context, false, ext.getArticleId());
        } else if (noticeType == 206) {
            //家长的作业详情
            noticeIntent = HomeworkDetailParentActivity.getStartIntent(context, ext.getWorkId(), ext.getStudentId());
        } else if (noticeType == 215) {
            //老师的作业详情
            noticeIntent = HomeworkDetailTeacherActivity.getStartIntent(context, ext.getWorkId());
        } else if (noticeType == 211) {
            //DIY详情
            noticeIntent = DiyDetailActivity.getStartIntent(context, false, ext.getGoodsId(), "");
        } else if (noticeType == 210) {
            //绘本搜索
            noticeIntent = PicBookSearchActivity.getStartIntent(context, ext.getSearchVal());
        } else if (noticeType == 214) {
            //绘本
            noticeIntent = PicStoryActivity.getStartIntent(context, false, ext.getPaintAlbumId());
        } else if (noticeType == 212) {
            //科学库详情（类型 2）
            noticeIntent = ScienceLibraryDetailActivity.getStartIntent(context, "2", ext.getScienceLibraryId());
        } else if (noticeType == 213) {
            //科学库详情（类型 3）
            noticeIntent = ScienceLibraryDetailActivity.getStartIntent(context, "3", ext.getScienceLibraryId());
        } else if (noticeType == 207) {
            //日程
            noticeIntent = ScheduleParentActivity.getStartIntent(context, ext.getStudentId());
        } else if (noticeType == 216) {
            //老师本人考勤
            noticeIntent = AttendanceTeacherSelfActivity.getStartIntent(context);
        } else if(noticeType == 28){
            //学生考勤
            noticeIntent = AttendanceStudentActivity.getStartIntent(context,ext.getStudentId(),"");
        } else if (noticeType == 218) {
            // 考勤补卡
            noticeIntent = getIntentH5(context, "考勤补卡", ext.getUrl());
        } else if (noticeType == 219) {
            // 考勤补卡
            noticeIntent = getIntentH5(context, "考勤补卡", ext.getUrl());
        }

        // Every branch ends here: the top-level userId and studentId are attached, and these can
        // differ from ext.studentId, which the student-specific screens above use.
        Intent indexIntent = new Intent(context, IndexTabActivity.class);
        indexIntent.putExtra(KEY_EXTRA_NOTICE_INTENT, noticeIntent);
        indexIntent.putExtra(KEY_EXTRA_NOTICE_TYPE, noticeType);
        indexIntent.putExtra(KEY_EXTRA_NOTICE_USER_ID, noticePushVo.getUserId());
        indexIntent.putExtra(KEY_EXTRA_NOTICE_STUDENT_ID, noticePushVo.getStudentId());

        return indexIntent;
    }

    /**
     * Opens the web view with the caller's fixed title; a null or empty title becomes "" while the
     * url, possibly null from an empty ext, is passed unchanged.
     */
    private static Intent getIntentH5(Context context, String title, String urlNews) {
        Intent intent = new Intent(context, TXWebView.class);
        intent.putExtra("title", (TextUtils.isEmpty(title) ? "" : title));
        intent.putExtra("url", urlNews);
        return intent;
    }

    /**
     * Title and content are passed through as received and may be null.
     */
    private static Intent getIntentTitleContent(Context context, String title, String content) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        return intent;
    }
}

/*
 * Checks what a parent's session does with pushes: Mi messages become tray notices whose tap opens
 * the tab screen carrying the real target nested in its extras, while an XG forced-logout push
 * starts the tab screen at once with the sign-out tip. setUp brings up the backend, logs a parent
 * in and clears started activities; miPush builds a Mi message with the given extras, broadcasts
 * it to this app only and idles the main looper so the receiver has run before any assertion.
 */
package com.renlario.im.push;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.notice.AppNoticeMessageHandler;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.OtherLoginTipActivity;
import com.renlario.im.ui.circle.ArticleDetailActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/** A push, delivered by the host through each push service's receiver, as a parent is logged in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        app.clearNextStartedActivities();
    }

    /**
     * notified is passed through so callers choose the Mi message's shown state; every test here
     * passes false, the case where the app raises the notice itself.
     */
    private void miPush(boolean notified, Map<String, String> extra) {
        MiPushMessage m = new MiPushMessage();
        m.setTitle("圈子");
        m.setContent("你关注的帖子有新回复");
        m.setNotified(notified);
        m.setExtra(extra);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, m));
        // Runs the receiver's pending main-looper work; without it the tray would still be empty
        // when read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void miPushRaisesANotificationOpeningTheArticleThroughTheTabs() {
        Map<String, String> extra = new HashMap<>();
        extra.put("noticeType", "205");
        extra.put("userId", "1001");
        extra.put("ext", "{\"articleId\":\"951\"}");
        miPush(false, extra);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("你关注的帖子有新回复", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IndexTabActivity.class.getName(), open.getComponent().getClassName());
        // The type arrives as the string "205" in the extras but is carried on as an int.
        assertEquals(205, open.getIntExtra(AppNoticeMessageHandler.KEY_EXTRA_NOTICE_TYPE, 0));
        // The article screen is only nested here, inside the tab intent, rather than opened
        // directly.
        Intent target = open.getParcelableExtra(AppNoticeMessageHandler.KEY_EXTRA_NOTICE_INTENT);
        assertEquals(ArticleDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("951", target.getStringExtra("articleId"));
        // Nothing is started while the push arrives; the article waits for a tap.
        assertNull(app.getNextStartedActivity());
    }

    /** A Mi message without a notice type still reaches the tray; its tap opens the tabs. */
    @Test
    public void miPushWithoutTypeStillRaisesItsNotification() {
        Map<String, String> extra = new HashMap<>();
        extra.put("userId", "1001");
        // Without noticeType the notice is still raised and its tap still aims at the tab screen.
        miPush(false, extra);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(IndexTabActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Two replies pushed in the same second stay two notices in the tray. */
    @Test
    public void twoPushesAtOnceStayTwoNotices() {
        for (String article : new String[]{"951", "952"}) {
            Map<String, String> extra = new HashMap<>();
            extra.put("noticeType", "205");
            extra.put("userId", "1001");
            extra.put("ext", "{\"articleId\":\"" + article + "\"}");
            // Both pushes go out back to back within the same second; the tray must keep two
            // distinct notices rather than one replacing the other.
            miPush(false, extra);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void xgForcedLogoutOpensTheTipWhichSignsOut() {
        // Type 217 is a forced logout: instead of a tray notice it starts the tab screen right
        // away.
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", "下线通知").putExtra("content", "账号在另一台设备登录")
                .putExtra("custom_content", "{\"noticeType\":217,\"userId\":\"1001\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent index = app.getNextStartedActivity();
        assertEquals(IndexTabActivity.class.getName(), index.getComponent().getClassName());
        Intent tip = index.getParcelableExtra(AppNoticeMessageHandler.KEY_EXTRA_NOTICE_INTENT);
        assertEquals(OtherLoginTipActivity.class.getName(), tip.getComponent().getClassName());
        // The tip carries the login time it later shows in its text.
        assertNotNull(tip.getStringExtra("loginTime"));

        OtherLoginTipActivity screen = Robolectric.buildActivity(OtherLoginTipActivity.class, tip).setup().get();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The session uid is already "0" here: the push itself cleared the logged-in user, before
        // any tap on the tip.
        assertEquals("0", application.getUserInfoVo().getUid());
        assertTrue(((TextView) screen.findViewById(R.id.tip)).getText().toString().contains(tip.getStringExtra("loginTime")));
        // Logging out from the tip opens the login screen with tag "1".
        screen.findViewById(R.id.logout).performClick();
        Intent login = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("tag"));
        // The account marked last-used stays the parent's number; if no account were marked, the
        // loop would check nothing.
        for (com.renlario.im.vo.LoginUserVo vo : application.getLoginUserVos()) {
            if ("1".equals(vo.getIslast())) assertEquals("13800000001", vo.getPhone());
        }
    }
}

/*
 * Feeds raw push broadcasts to the app's own Mi and XG receivers and reads back what lands in the
 * notification tray. setUp starts the backend, logs a parent in and clears the activities that
 * login started, so each test sees only what its broadcasts cause; send delivers one broadcast and
 * runs the main looper until the receiver has acted. The tray's saved content intents are then
 * opened or inspected to follow where a tap would lead.
 */
package com.renlario.im.push;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlario.im.TestSupport;
import com.renlario.im.notice.AppNoticeMessageHandler;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.home.classhow.GalleryActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/** The receivers' own ways: a Mi message arriving in or tapped from the Mi tray, an XG message whose payload carries its target. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private ShadowNotificationManager tray;

    @Before
    public void setUp() {
        TestSupport.startServer();
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // Drops the intents queued by login so a later getNextStartedActivity returns only an
        // activity the push started.
        app.clearNextStartedActivities();
        tray = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void send(Intent intent) {
        // setPackage keeps the broadcast to this app's receivers; the idle afterwards runs their
        // onReceive, which Robolectric posts to the main looper.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /** A Mi notice shown by the Mi service is only logged; once tapped there, the receiver reads its extras and the tray notice opens the album. */
    @Test
    public void miTappedNoticeOpensTheAlbum() {
        MiPushMessage m = new MiPushMessage();
        m.setTitle("班级秀");
        m.setContent("大一班上传了新照片");
        // Marked notified, the state in which the arrival broadcast below adds nothing to the
        // tray.
        m.setNotified(true);
        Map<String, String> extra = new HashMap<>();
        extra.put("noticeType", "203");
        extra.put("userId", "1001");
        extra.put("studentId", "101");
        // ext is a JSON string here, parsed by the receiver for the album id.
        extra.put("ext", "{\"albumId\":\"1\"}");
        m.setExtra(extra);
        send(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra(PushMessageReceiver.KEY_MESSAGE, m));
        assertEquals(0, tray.size());

        // The same message sent as received, the path of a tapped Mi notice, now raises one
        // notice.
        send(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, m));
        assertEquals(1, tray.size());
        Notification n = tray.getAllNotifications().get(0);
        assertEquals("班级秀", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("101", open.getStringExtra(AppNoticeMessageHandler.KEY_EXTRA_NOTICE_STUDENT_ID));
        // Building the tab screen with the tray's intent makes it start the gallery for the album
        // at once.
        org.robolectric.android.controller.ActivityController<IndexTabActivity> tabs = Robolectric.buildActivity(IndexTabActivity.class, open).setup();
        Intent album = shadowOf(tabs.get()).getNextStartedActivity();
        tabs.destroy(); // its timer would start SnsService in later tests
        assertEquals(GalleryActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1", album.getStringExtra("albumId"));
    }

    /** An XG pass-through's custom content is the whole notice, its ext nested: a school notice opens its page; a tap feedback adds nothing. */
    @Test
    public void xgNoticeCarriesItsPage() {
        // Unlike the Mi extras, noticeType is a number and ext a nested object, all in one JSON
        // string.
        String custom = "{\"noticeType\":201,\"userId\":\"1001\",\"ext\":{\"url\":\"https://www.school-portal.example/notice/9.html\"}}";
        send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("title", "校园通知").putExtra("content", "明天放假").putExtra("custom_content", custom));
        assertEquals(1, tray.size());
        Notification n = tray.getAllNotifications().get(0);
        assertEquals("明天放假", shadowOf(n).getContentText().toString());
        // The page's intent is nested inside the tray intent under the notice-intent key rather
        // than set as its component.
        Intent page = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra(AppNoticeMessageHandler.KEY_EXTRA_NOTICE_INTENT);
        assertEquals(TXWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("校园通知", page.getStringExtra("title"));
        assertEquals("https://www.school-portal.example/notice/9.html", page.getStringExtra("url"));

        // A feedback broadcast with the same payload leaves the tray at one notice and starts no
        // activity.
        send(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("title", "校园通知").putExtra("custom_content", custom));
        assertEquals(1, tray.size());
        assertEquals(null, app.getNextStartedActivity());
    }
}

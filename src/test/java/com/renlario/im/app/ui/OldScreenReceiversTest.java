package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.service.XmppManager;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.NotifiyVo;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Open older screens refreshed by the broadcasts their senders send: the chat list by a chat received, the government notices by the system push handler. */
@RunWith(RobolectricTestRunner.class)
public class OldScreenReceiversTest {

    /** The chat list (in its host screen) stays open while chats arrive on the message connection: a new person's session is added, the next text updates that row and the open chat with that person. */
    @Test
    public void chatReceivedShowsInTheOpenSessionList() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        CustomerVo teacher = new CustomerVo();
        teacher.setId(2102);
        teacher.setUid("2102");
        teacher.setName("周老师");
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).save(teacher);
        ActivityController<ChatRecordActivity> controller = Robolectric.buildActivity(ChatRecordActivity.class);
        shadowOf(controller.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ChatRecordActivity record = controller.setup().get();
        ListView sessions = record.findViewById(R.id.lstvw_chat);
        int before = sessions.getAdapter().getCount();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SnsService service = Robolectric.buildService(SnsService.class).create().get();
        MessageListener chats = new XmppManager(service, "1001", "1001", "parent123", app).getSnsMessageLisener();
        String first = "周五开放日 " + System.nanoTime();
        chats.processMessage(null, chat(first));
        waitShows(record, first);
        waitShows(record, "周老师");
        assertEquals(before + 1, sessions.getAdapter().getCount());
        ChatMainActivity open = Robolectric.buildActivity(ChatMainActivity.class, new Intent().putExtra("data", teacher)).setup().get();

        String second = "九点到 " + System.nanoTime();
        chats.processMessage(null, chat(second));
        waitShows(record, second);
        waitShows(open, second); // the open chat shows it too
        assertEquals(before + 1, sessions.getAdapter().getCount());
        assertFalse(OldScreens.shows(sessions, first));
    }

    private static Message chat(String text) {
        Message message = new Message("1001@xmpp.example", Message.Type.chat);
        message.setFrom("2102@xmpp.example/phone");
        message.setBody(text);
        return message;
    }

    /** A government push (type 52) handled while the notices of its kind are open shows there, not in the other kind's list, and its notification opens that kind. */
    @Test
    public void governmentPushShowsInTheOpenNoticeListOfItsKind() {
        OldScreens.login("13800000001", "parent123");
        GovNoticeActivity news = open(GovNoticeActivity.class, new Intent().putExtra(GovNoticeActivity.GovTitle, "政务通知").putExtra(GovNoticeActivity.GovType, "3"));
        GovNoticeActivity policies = open(GovNoticeActivity.class, new Intent().putExtra(GovNoticeActivity.GovTitle, GovNoticeActivity.GovTitleValue2).putExtra(GovNoticeActivity.GovType, "4"));
        SnsService service = Robolectric.buildService(SnsService.class).create().get();
        String topic = "防汛演练 " + System.nanoTime();
        NotifiyVo push = new NotifiyVo();
        push.setType(52);
        push.setContent("{\"id\":\"9301\",\"topic\":\"" + topic + "\",\"infoType\":3,\"creater\":\"区教育局\",\"createTime\":\"" + System.currentTimeMillis() + "\"}");
        new SystemNotifiy(service).notifiy(push);
        waitShows(news, topic);
        waitShows(news, "区教育局");
        assertFalse(OldScreens.shows(policies.getWindow().getDecorView(), topic));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(nm).getNotification(SystemNotifiy.NOTION_ID).contentIntent).getSavedIntent();
        assertEquals(GovNoticeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("3", opens.getStringExtra(GovNoticeActivity.GovType));
    }
}

package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.NotifiyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Open older screens refreshed by the broadcasts their senders send: the government notices by the system push handler. */
@RunWith(RobolectricTestRunner.class)
public class OldScreenReceiversTest {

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

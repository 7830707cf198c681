/*
 * Checks the push side of SnsService when the main tabs start it. connect() opens IndexTabActivity
 * as a guest, logs the parent in and captures the SnsService start the tabs record. It then runs
 * that service until its XMPP session is authenticated. One test sends notice, charge and pick-up
 * pushes from the system account and checks their notifications and stored records. The other has
 * a second device take over the parent's session twice and checks that the forced-logout tip
 * starts once, after which a new connect stays logged in. The prosody server is shared with
 * ChatTest through its static start and stop.
 */
package com.renlario.im.op;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushChargeVo;
import com.renlario.im.op.vo.PushNotifyVo;
import com.renlario.im.op.vo.PushRegistrationVo;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.OtherLoginTipActivity;
import com.torvalio.db.XUtilsDbFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** The message connection the main tabs start, and the school notice, charge and pick-up pushes it brings. */
@RunWith(RobolectricTestRunner.class)
public class SnsPushTest {
    /**
     * The cast gives access to setUserInfoVo and getUserInfoVo.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startChatServer() throws Exception {
        // Same server, accounts and config as ChatTest.
        ChatTest.startChatServer();
    }

    @AfterClass
    public static void stopChatServer() {
        ChatTest.stopChatServer();
    }

    /** The tabs, opened for a guest, start SnsService once the parent logs in; it logs in to the chat server. */
    private ServiceController<SnsService> connect() {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clearing the user first makes the tabs open as a guest, so the service start seen below
        // follows the login.
        app.setUserInfoVo(null);
        ActivityController<IndexTabActivity> tabs = Robolectric.buildActivity(IndexTabActivity.class).setup();
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        Intent[] start = new Intent[1];
        // Each poll takes one recorded service start; starts of other services are dropped until
        // SnsService's appears.
        waitFor(() -> (start[0] = shadowOf(app).getNextStartedService()) != null && start[0].getComponent().getClassName().equals(SnsService.class.getName()));
        // The tabs are closed, and the service is then run from the Intent they sent.
        tabs.destroy();
        ServiceController<SnsService> service = Robolectric.buildService(SnsService.class, start[0]).create().startCommand(0, 1);
        waitFor(() -> service.get().getXmppManager().isAuthenticated());
        return service;
    }

    @Test
    public void schoolNoticeChargeAndPickUpPushesAreKeptAndShown() throws Exception {
        ServiceController<SnsService> service = connect();
        XMPPConnection system = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222));
        system.connect();
        system.login("system", "system123", "push");
        // Shared prefix of every push: the time, then a content field whose value is itself a JSON
        // string, escaped inside the outer one.
        String time = "\"time\":\"" + System.currentTimeMillis() + "\",\"content\":";
        // Type 201 carries a notice whose infoId 7 becomes the key of the stored PushNotifyVo.
        system.getChatManager().createChat("1001@xmpp.example", null).sendMessage("{\"id\":\"61\",\"type\":201," + time + "\"{\\\"infoId\\\":\\\"7\\\",\\\"content\\\":\\\"明天放假\\\"}\"}");
        // Type 202 carries a charge, kept under its inner id 3.
        system.getChatManager().createChat("1001@xmpp.example", null).sendMessage("{\"id\":\"62\",\"type\":202," + time + "\"{\\\"id\\\":\\\"3\\\",\\\"title\\\":\\\"五月伙食费\\\"}\"}");
        // Type 28 has no inner id, so the pick-up record is kept under the message id 63.
        system.getChatManager().createChat("1001@xmpp.example", null).sendMessage("{\"id\":\"63\",\"type\":28," + time + "\"{\\\"content\\\":\\\"王小明已入园\\\"}\"}");
        ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits until all three notification slots are filled, in whatever order they arrive.
        waitFor(() -> tray.getNotification(SystemNotify.NOTIFY_ID) != null && tray.getNotification(SystemNotify.CHARGE_ID) != null
                && tray.getNotification(SystemNotify.REGISTRATION_ID) != null);
        system.disconnect();
        assertEquals("校园通知", shadowOf(tray.getNotification(SystemNotify.NOTIFY_ID)).getContentText().toString());
        assertEquals("缴费通知", shadowOf(tray.getNotification(SystemNotify.CHARGE_ID)).getContentText().toString());
        assertNotNull(XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo()).findById(PushNotifyVo.class, "7"));
        assertNotNull(XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo()).findById(PushChargeVo.class, "3"));
        assertNotNull(XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo()).findById(PushRegistrationVo.class, "63"));
        service.destroy();
    }

    /** Another device logs in twice with the parent's account: the forced-logout tip shows once, and the parent's new login stays connected. */
    @Test
    public void theTipShowsOnceAndANewLoginStays() throws Exception {
        ServiceController<SnsService> service = connect();
        // The session's resource is the part of the full JID after the slash.
        String resource = service.get().getXmppManager().getConnection().getUser().split("/")[1];
        shadowOf(app).clearNextStartedActivities();
        ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222);
        // The other device does not reconnect by itself once it has been kicked.
        config.setReconnectionAllowed(false);
        XMPPConnection[] other = new XMPPConnection[2];
        for (int i = 0; i < 2; i++) {
            (other[i] = new XMPPConnection(config)).connect();
            // Logging in with the same account and resource takes over the service's session.
            other[i].login("1001", "parent123", resource);
            XMPPConnection replaced = other[i];
            if (i == 0) waitFor(() -> !replaced.isConnected() && service.get().getXmppManager().isAuthenticated()); // replaced once: reconnected
        }
        Intent[] tip = new Intent[1];
        // Only the first started activity is read here; a second tip from the second takeover
        // would stay in the record and fail the assertNull below.
        waitFor(() -> (tip[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(OtherLoginTipActivity.class.getName(), tip[0].getComponent().getClassName());
        // The tip screen is set up before the service is destroyed.
        Robolectric.buildActivity(OtherLoginTipActivity.class, tip[0]).setup();
        service.destroy();

        // A new connect logs the parent in again and starts a new session.
        ServiceController<SnsService> again = connect();
        for (int i = 0; i < 80; i++) { // 16 s: past Smack's own reconnection delay (5-15 s), which brought the replaced connections back
            // Both the main looper and real time advance, so posted work and Smack's own threads
            // both get their 16 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
        // No tip started in all that time, including any left over from the second takeover.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The parent is still the logged-in user.
        assertEquals("1001", app.getUserInfoVo().getUid());
        again.destroy();
        other[1].disconnect();
    }
}

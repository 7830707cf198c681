/*
 * Runs a real prosody XMPP server as a child process for the whole test class. It registers three
 * accounts before the server starts and stops the server afterwards. The test logs a parent in,
 * starts SnsService and waits for its XMPP login. It then connects as the system account and sends
 * a JSON push to the parent's JID. It checks that an advert screen starts with the decoded text,
 * that the push is stored in the user's local database and that a system notification is shown.
 */
package com.renlario.im.op;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushSystemNotifyVo;
import com.renlario.im.ui.AdActivity;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/** The message connection: a parent's SnsService logs in to the chat server (prosody on loopback) and a system push sent there opens the advert. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Resolved against the working directory, so the tests must run from the project root for the
     * file to be found.
     */
    private static final String CONFIG = new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath();
    /**
     * Static so the class-level stop can reach it; it stays null if the start fails before
     * launching the server.
     */
    private static Process prosody;

    @BeforeClass
    public static void startChatServer() throws Exception {
        // XmppManager turns Smack's debugger on; Smack's own pick is a Swing window, which a test JVM can't open
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        // A new temporary directory for each run, passed as PROSODY_DATA, so accounts and server
        // state don't carry over between runs.
        String data = Files.createTempDirectory("prosody").toString();
        for (String[] user : new String[][]{{"1001", "parent123"}, {"2001", "teacher123"}, {"system", "system123"}}) {
            // Each registration is awaited before the next command and before the server starts.
            run(data, "prosodyctl", "--config", CONFIG, "register", user[0], "xmpp.example", user[1]).waitFor();
        }
        prosody = run(data, "prosody", "--config", CONFIG);
        waitFor(() -> {
            // The server counts as ready once a TCP connection to port 5222 succeeds; xmpp.example
            // must resolve to the loopback address.
            try (Socket s = new Socket("xmpp.example", 5222)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private static Process run(String data, String... command) throws IOException {
        // Output is merged and discarded, so the child process never blocks on a full pipe that
        // nobody reads.
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.environment().put("PROSODY_DATA", data);
        return pb.start();
    }

    @AfterClass
    public static void stopChatServer() {
        // Null when startChatServer failed before launching the server.
        if (prosody == null) return;
        prosody.destroy();
        waitFor(() -> !prosody.isAlive()); // its port free for the next class's server
    }

    @Test
    public void aPushSentToTheParentOpensTheAdvert() throws Exception {
        TestSupport.startServer();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so that the first activity recorded after the push is the advert.
        shadowApp.clearNextStartedActivities();
        // startCommand(0, 1) means no flags and start id 1.
        ServiceController<SnsService> service = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
        waitFor(() -> service.get().getXmppManager().isAuthenticated());

        XMPPConnection system = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222));
        system.connect();
        // The system session uses the resource push.
        system.login("system", "system123", "push");
        // The content field is percent-encoded; the assertion below expects it decoded in the
        // advert's extra.
        String push = "{\"id\":\"88\",\"type\":42,\"time\":\"" + System.currentTimeMillis() + "\",\"content\":\"%E4%BA%B2%E5%AD%90%E8%BF%90%E5%8A%A8%E4%BC%9A\"}";
        system.getChatManager().createChat("1001@xmpp.example", null).sendMessage(push);
        Intent[] ad = new Intent[1];
        // A one-element array lets the lambda keep the Intent it polled.
        waitFor(() -> (ad[0] = shadowApp.getNextStartedActivity()) != null);
        system.disconnect();
        assertEquals(AdActivity.class.getName(), ad[0].getComponent().getClassName());
        assertEquals("亲子运动会", ad[0].getStringExtra(AdActivity.EXTRAL_TEXT));
        waitFor(() -> {
            // Any exception from the lookup counts as not yet stored, and the wait keeps polling.
            try {
                return XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo()).findById(PushSystemNotifyVo.class, "88") != null;
            } catch (Exception e) {
                return false;
            }
        });
        Notification[] shown = new Notification[1];
        waitFor(() -> (shown[0] = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SystemNotify.SYS_NOTIFY_ID)) != null);
        assertEquals("微通知", shadowOf(shown[0]).getContentText().toString());
        service.destroy();
    }
}

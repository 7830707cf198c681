package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.op.service.SnsService;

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
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Chat between two users over the chat server (prosody on loopback): a parent's texts reach the teacher's chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordActivityTest {
    private static Process prosody;

    @BeforeClass
    public static void startChatServer() throws Exception {
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        while (listening()) Thread.sleep(100); // another test's chat server stopping
        String data = Files.createTempDirectory("prosody").toString(), config = new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath();
        for (String[] user : new String[][]{{"1001", "parent123"}, {"2001", "teacher123"}}) {
            prosody(data, "prosodyctl", "--config", config, "register", user[0], "xmpp.example", user[1]).waitFor();
        }
        prosody = prosody(data, "prosody", "--config", config);
        while (!listening()) Thread.sleep(100);
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static Process prosody(String data, String... command) throws java.io.IOException {
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.environment().put("PROSODY_DATA", data);
        return pb.start();
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        prosody.destroy();
        prosody.waitFor();
    }

    /** Each signs in, fetches the friends and runs the message connection; the parent sends two texts and a blank one from the friend's say-hello. */
    @Test
    public void parentsTextsShowInTheTeachersChatList() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<ServiceController<SnsService>> services = new ArrayList<>();
        signIn("13800000002", "teacher123", services);
        signIn("13800000001", "parent123", services).performItemClick(null, 1, 0);
        OldScreens.open(FriendChattingActivity.class, app.getNextStartedActivity()).getBtnSayHello().performClick();
        ChatMainActivity chat = OldScreens.open(ChatMainActivity.class, app.getNextStartedActivity());
        for (String text : new String[]{"明天开放日", "记得带水杯", "  "}) {
            chat.<EditText>findViewById(R.id.chat_main_input).setText(text);
            chat.findViewById(R.id.chat_main_send).performClick();
        }

        OldScreens.login("13800000002", "teacher123");
        app.clearNextStartedActivities();
        OldScreens.open(ParentsOrTeachersActivity.class).findViewById(R.id.parents_item_message).performClick();
        ChatRecordActivity record = OldScreens.open(ChatRecordActivity.class, app.getNextStartedActivity());
        ListView sessions = record.findViewById(R.id.lstvw_chat);
        OldScreens.waitShows(record, "记得带水杯");
        assertEquals(1, OldScreens.rows(sessions));
        assertEquals("小明妈妈", OldScreens.text(sessions, 0, R.id.list_txt_title));
        assertEquals("2", OldScreens.text(sessions, 0, R.id.list_txt_type));
        app.clearNextStartedActivities();
        sessions.performItemClick(null, 0, 0);
        ListAdapter messages = OldScreens.open(ChatMainActivity.class, app.getNextStartedActivity()).<ListView>findViewById(R.id.chat_main_list).getAdapter();
        assertEquals(2, messages.getCount());
        assertEquals("明天开放日", messages.getItem(0));
        assertEquals("记得带水杯", messages.getItem(1));
        for (ServiceController<SnsService> service : services) service.destroy();
    }

    /** Signed in as the user, the message connection up and the friends (the other user) listed. */
    private static ListView signIn(String phone, String password, List<ServiceController<SnsService>> services) {
        OldScreens.login(phone, password);
        BackendServer.db().put("oldFriends", new JSONArray().fluentAdd(new JSONObject().fluentPut("uid", "1001").fluentPut("fuid", "2001")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceController<SnsService> service = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
        services.add(service);
        waitFor(() -> service.get().getXmppManager().isAuthenticated());
        ListView friends = OldScreens.open(ContactsActivity.class).findViewById(R.id.lvContact);
        waitFor(() -> friends.getAdapter().getCount() > friends.getHeaderViewsCount() // the friends of the user signed in before show first
                && !phone.equals(((com.renlario.im.vo.CustomerVo) friends.getAdapter().getItem(friends.getHeaderViewsCount())).getPhone()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return friends;
    }
}

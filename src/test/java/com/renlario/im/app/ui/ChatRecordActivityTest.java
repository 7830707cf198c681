/*
 * Drives two signed-in sessions through the old chat screens against a chat server started once
 * for the whole class. The test first connects the teacher and then the parent, each with its own
 * SnsService controller kept in a list. As the parent, it opens the friend from the contact list,
 * says hello and sends three inputs. It then signs in again as the teacher, opens the message
 * entry, and checks the single session row and the two messages inside it. The service controllers
 * are destroyed at the end.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.op.ChatTest;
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

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Chat between two users over the chat server (prosody on loopback): a parent's texts reach the teacher's chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordActivityTest {

    @BeforeClass
    public static void startChatServer() throws Exception {
        // Runs once before any test of the class, so both sessions connect to the same running
        // server.
        ChatTest.startChatServer();
    }

    @AfterClass
    public static void stopChatServer() {
        // Runs once after every test of the class has finished, so the server outlives each
        // session's service.
        ChatTest.stopChatServer();
    }

    /** Each runs the message connection; the parent sends two texts and a blank one from the friend's say-hello; the teacher, who has not opened her contacts, finds the two under the parent's name. */
    @Test
    public void parentsTextsShowInTheTeachersChatList() {
        // Kept for the whole test, because each screen opened by a click is read back from the
        // application's queue of started activities.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<ServiceController<SnsService>> services = new ArrayList<>();
        // The teacher connects first, so her connection is up and authenticated before any of the
        // parent's texts are sent.
        connect("13800000002", "teacher123", services);
        // The parent connects last, so the screens that follow run in the parent's signed-in
        // session.
        connect("13800000001", "parent123", services);
        ListView friends = OldScreens.open(ContactsActivity.class).findViewById(R.id.lvContact);
        // Called only for its effect; the row count it returns is not checked.
        OldScreens.rows(friends);
        // Clicks list position 1 with no view; the intent this starts is then taken from the
        // application's queue to open the friend's screen.
        friends.performItemClick(null, 1, 0);
        OldScreens.open(FriendChattingActivity.class, app.getNextStartedActivity()).getBtnSayHello().performClick();
        ChatMainActivity chat = OldScreens.open(ChatMainActivity.class, app.getNextStartedActivity());
        // Three inputs, the last one only two spaces: the teacher later finds exactly two
        // messages, so the blank input must not become a message.
        for (String text : new String[]{"明天开放日", "记得带水杯", "  "}) {
            chat.<EditText>findViewById(R.id.chat_main_input).setText(text);
            chat.findViewById(R.id.chat_main_send).performClick();
        }

        // Signing in again switches to the teacher without opening her contacts, and the login
        // helper puts the friend pairing back.
        login("13800000002", "teacher123");
        // Drops activities left over from the parent's screens, so the next one read is the one
        // the message entry starts.
        app.clearNextStartedActivities();
        OldScreens.open(ParentsOrTeachersActivity.class).findViewById(R.id.parents_item_message).performClick();
        ChatRecordActivity record = OldScreens.open(ChatRecordActivity.class, app.getNextStartedActivity());
        ListView sessions = record.findViewById(R.id.lstvw_chat);
        // Waits for the later of the two texts, so both have arrived before the rows are counted.
        OldScreens.waitShows(record, "记得带水杯");
        assertEquals(1, OldScreens.rows(sessions));
        assertEquals("小明妈妈", OldScreens.text(sessions, 0, R.id.list_txt_title));
        assertEquals("2", OldScreens.text(sessions, 0, R.id.list_txt_type));
        // Cleared again, so the chat screen started by the row click is the next intent read.
        app.clearNextStartedActivities();
        sessions.performItemClick(null, 0, 0);
        ListAdapter messages = OldScreens.open(ChatMainActivity.class, app.getNextStartedActivity()).<ListView>findViewById(R.id.chat_main_list).getAdapter();
        // Three sends but two items: the blank input is dropped, and the items are the raw texts
        // in the order they were sent.
        assertEquals(2, messages.getCount());
        assertEquals("明天开放日", messages.getItem(0));
        assertEquals("记得带水杯", messages.getItem(1));
        // Stops both connections that were started by connect.
        for (ServiceController<SnsService> service : services) service.destroy();
    }

    /** Signed in as the user, who is the other's friend. */
    private static void login(String phone, String password) {
        OldScreens.login(phone, password);
        // Replaces oldFriends with a single pairing of uid 1001 and fuid 2001. Whichever user
        // signs in, the backend then holds the same one friendship. It is put after
        // OldScreens.login, so it follows whatever that sign-in writes.
        BackendServer.db().put("oldFriends", new JSONArray().fluentAdd(new JSONObject().fluentPut("uid", "1001").fluentPut("fuid", "2001")));
    }

    /** Signed in, the message connection up. */
    private static void connect(String phone, String password, List<ServiceController<SnsService>> services) {
        login(phone, password);
        // Granted before the service is built, so the service starts with the phone-state
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Created and then started with flags 0 and start id 1, as a start request from the system
        // would deliver.
        ServiceController<SnsService> service = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
        services.add(service);
        // Blocks until the service's XMPP manager reports authenticated. Without this wait, sends
        // could run before the connection is up.
        waitFor(() -> service.get().getXmppManager().isAuthenticated());
        // Clears activities started during sign-in or by the service, so later reads of the queue
        // see only what the test's clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}

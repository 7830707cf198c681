/*
 * Checks that NewFriendAdapter turns a row click on a pending application into a PromptDialog that
 * shows the applicant's message, where confirming marks the row and its FinalDb record "已添加" and
 * adds a friendship to BackendServer's "oldFriends", while cancelling leaves the local record at
 * "添加" and sets the server's application to "已拒绝". The test logs in as the parent with uid 1001,
 * seeds two local applications, and also files the headmaster's application on the server through
 * FriendApi so that there is one to refuse.
 */
package com.renlario.im.adapter;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.app.api.FriendApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.FriendVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New friends (older screens): a parent agrees to or refuses a teacher's application. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendAdapterTest {

    /**
     * Status "添加" is what keeps a row clickable, and the content "我是" plus the name is the text
     * the prompt must show.
     */
    private static FriendVo application(String uid, String name) {
        FriendVo f = new FriendVo();
        f.setUid(uid);
        f.setName(name);
        f.setStatus("添加");
        f.setContent("我是" + name);
        return f;
    }

    /**
     * Reads entry i of a named array in BackendServer's store; the test only reads entry 0, the
     * first one kept.
     */
    private static JSONObject kept(String list, int i) {
        return server.BackendServer.db().getJSONArray(list).getJSONObject(i);
    }

    @Test
    public void agreeingMakesFriendsAndRefusingIsKept() {
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The login answers asynchronously, so this waits for the user info before any request
        // that needs uid 1001.
        waitFor(() -> "1001".equals(app.getUserInfoVo().getUid()));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Empties the FriendVo table so that the adapter lists only the two applications saved
        // next.
        activity.getFinalDb().deleteAll(FriendVo.class);
        activity.getFinalDb().save(application("2001", "张老师"));
        activity.getFinalDb().save(application("3001", "刘园长"));
        // Gives the server an application from 3001 to 1001 for the later refusal to update; the
        // wait below checks only that the array exists.
        new FriendApi().toFriend("3001", "1001", "我是刘园长", null);
        waitFor(() -> server.BackendServer.db().getJSONArray("oldFriendApplies") != null);

        NewFriendAdapter adapter = new NewFriendAdapter(activity);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The row order is not fixed here, so the teacher's row is found: if row 0 holds 2001,
        // teacher is 0 and the headmaster's row, 1 - teacher, is 1; otherwise it is the reverse.
        int teacher = adapter.getItem(0).getUid().equals("2001") ? 0 : 1;
        adapter.onItemClick(list, null, teacher, 0);
        assertTrue(activity.getPromptDialog().getMessageView().getText().toString().contains("我是张老师"));
        activity.getPromptDialog().getConfirmButton().performClick();
        // Confirming sends a request, so the new status appears only after its answer.
        waitFor(() -> "已添加".equals(adapter.getItem(teacher).getStatus()));
        assertEquals("已添加", activity.getFinalDb().findById("2001", FriendVo.class).getStatus());
        assertEquals("2001", kept("oldFriends", 0).getString("fuid"));
        assertTrue(activity.getPromptDialog().getMessageView().getText().toString().startsWith("添加成功"));

        // an added friend's row no longer asks; the headmaster's is refused
        activity.getPromptDialog().cancel();
        // The teacher's row now reads "已添加", so a second click opens no prompt.
        adapter.onItemClick(list, null, teacher, 0);
        assertFalse(activity.getPromptDialog().isShowing());
        adapter.onItemClick(list, null, 1 - teacher, 0);
        // Cancelling is the refusal; it changes the application's status on the server only, as
        // the next two asserts show, and adds no friend.
        activity.getPromptDialog().getCannelButton().performClick();
        waitFor(() -> "已拒绝".equals(kept("oldFriendApplies", 0).getString("status")));
        assertEquals("添加", activity.getFinalDb().findById("3001", FriendVo.class).getStatus());
        assertEquals(1, server.BackendServer.db().getJSONArray("oldFriends").size());
    }
}

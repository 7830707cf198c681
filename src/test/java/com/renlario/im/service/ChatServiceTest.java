/*
 * Runs the chat service's update and remove commands against the backend and checks their effect
 * in the user's FinalDb tables and in the broadcasts the service sends. The update intent is
 * captured from the started services and fed to a Robolectric-built service, whose group refresh
 * broadcast comes before the members are stored, so the test waits for the broadcast and then for
 * the member rows. The remove command goes to the same service instance as a second start, and
 * refreshed picks the newest broadcast of an action.
 */
package com.renlario.im.service;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ui.group.groupuseritem;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.GroupVo;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** Group chats: the chat service fetches the parent's groups and their members from the backend, keeps them, and removing one leaves its room. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    @Test
    public void updateKeepsTheGroupsAndRemoveLeavesTheRoom() {
        TestSupport.startServer();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so the next started service is the one ActionUpdateGroup asks for.
        shadowApp.clearStartedServices();
        ChatService.ActionUpdateGroup(app);
        TestSupport.forgetInstance(GroupManager.class);
        // The service is built from the captured intent because Robolectric records startService
        // calls without running them.
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        FinalDb db = FinalFactory.createFinalDb(app, app.getUserInfoVo());
        waitFor(() -> shadowApp.getBroadcastIntents().stream().anyMatch(i -> "intent.action.ACTION_REFRESH_GROUP".equals(i.getAction())));
        // Table names come from FinalDb so the queries follow the entity classes' mapping.
        String members = "select * from " + FinalDb.tableName(groupuseritem.class) + " where groupid=?";
        String group = "select * from " + FinalDb.tableName(GroupVo.class) + " where groupname=?";
        waitFor(() -> db.findDbModelListBySQL(members, "801").size() == 2); // the members are fetched after the refresh is told
        DbModel kept = db.findDbModelBySQL(group, "dayiban801");
        assertEquals("大一班家长群", kept.getString("groupdes"));
        assertEquals("0", kept.getString("role"));
        assertTrue(refreshed(shadowApp, "intent.action.ACTION_REFRESH_GROUP").getBooleanExtra("extra_group_update", false));

        ChatService.ActionRemoveGroup(app, "dayiban801");
        // The removal is checked straight after this second start, id 2, on the same instance,
        // with no wait.
        service.withIntent(shadowApp.getNextStartedService()).startCommand(0, 2);
        assertNull(db.findDbModelBySQL(group, "dayiban801"));
        assertEquals("dayiban801", refreshed(shadowApp, "com.sns.push.yixun.ACTION_REMOVE_GROUPCAHT").getStringExtra("group_name"));
        service.destroy();
    }

    /**
     * Scans from the end so the newest matching broadcast is returned; an action never sent fails
     * the test with its name.
     */
    private static Intent refreshed(ShadowApplication app, String action) {
        List<Intent> sent = app.getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }
}

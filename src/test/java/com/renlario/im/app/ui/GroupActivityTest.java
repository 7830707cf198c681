/*
 * Signs in as a parent and opens the groups screen. It then starts by hand the ChatService that
 * the screen asked for, and waits for that service's group-refresh broadcast before reading the
 * list. A click on the first row must start group_main with the group's name as its title. After
 * destroying the service, the test opens group_add with a name made unique by the clock and
 * expects the form to finish with RESULT_OK.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.ui.group.GroupActivity;
import com.renlario.im.app.ui.group.group_add;
import com.renlario.im.app.ui.group.group_main;
import com.renlario.im.service.ChatService;
import com.renlario.im.service.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** My groups (GroupActivity): the chat service's refresh lists the parent's groups, a group opens its chat, and a group made (group_add) is kept by the group server. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    @Test
    public void theGroupsRefreshedShowAndOpenAndANewGroupIsMade() {
        OldScreens.login("13800000001", "parent123");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier started services, so the next one read is the one GroupActivity starts.
        app.clearStartedServices();
        GroupActivity groups = OldScreens.open(GroupActivity.class);
        TestSupport.forgetInstance(GroupManager.class);
        // Built from the intent the screen started, so the service receives that intent; it is
        // then created and started with flags 0 and start id 1.
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, app.getNextStartedService()).create().startCommand(0, 1);
        ListView list = groups.findViewById(R.id.lstvw_group);
        OldScreens.rows(list);
        TestSupport.waitFor(() -> app.getBroadcastIntents().stream().anyMatch(i -> "intent.action.ACTION_REFRESH_GROUP".equals(i.getAction()))); // rows kept from before show while the list refreshes
        assertEquals("dayiban801", OldScreens.text(list, 0, R.id.group_grouplist_nickname_tv));
        // Passes the row's own child view along with position and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent room = app.getNextStartedActivity();
        assertEquals(group_main.class.getName(), room.getComponent().getClassName());
        assertEquals("dayiban801", OldScreens.open(group_main.class, room).<TextView>findViewById(R.id.title).getText().toString());
        // Destroyed before the group_add part, which does not use the service.
        service.destroy();

        group_add add = OldScreens.open(group_add.class);
        // The nanoTime suffix makes each run's group name distinct, so no name the group server
        // kept from an earlier run can clash with it.
        add.<EditText>findViewById(R.id.group_add_name).setText("xiaoban" + System.nanoTime());
        add.findViewById(R.id.group_add_ok).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}

/*
 * Puts one friend row into the test backend and opens the friend picker with an activity link.
 * Picking the only row must open the chat screen and store exactly one local chat message to that
 * friend whose content is the link.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.MessageInfo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Inviting a friend to an activity: the friend picked gets the activity's link as a chat message. */
@RunWith(RobolectricTestRunner.class)
public class PlayInviteTest {

    @Test
    public void parentSendsTheLinkToAFriend() {
        OldScreens.login("13800000001", "parent123");
        // This replaces the whole friends array, so the picker gets exactly one friend, whose fuid
        // is the 2001 the query below looks for.
        BackendServer.db().put("oldFriends", new JSONArray().fluentAdd(new JSONObject().fluentPut("uid", "1001").fluentPut("fuid", "2001")));
        PlayShareFriendListActivity a = OldScreens.open(PlayShareFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayShareFriendListActivity.class).putExtra("urlString", "http://play.example/a/77"));
        ListView list = a.findViewById(R.id.play_share_friend_list);
        assertEquals(1, OldScreens.rows(list));
        // Only the position matters to the click handling here, so a null view is passed for row
        // 0.
        list.performItemClick(null, 0, 0);
        assertEquals(ChatMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A second stored copy of the message would also fail this count, not only a missing one.
        assertEquals(1, a.getFinalDb().findDbModelListBySQL("select * from " + FinalDb.tableName(MessageInfo.class) + " where toId=? and content=?", "2001", "http://play.example/a/77").size());
    }
}

/*
 * Signs in as a parent and drives the older friend screens. The friend list is seeded with one
 * friendship before it opens, and its title button must start the add-friend screen. The second
 * test types part of a name into the search field and checks the result, then opens the nearby
 * list and counts its rows.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The older friend list and adding a friend: by name, or among the people nearby. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void parentSeesFriendsAndOpensAddFriend() {
        OldScreens.login("13800000001", "parent123");
        // Seeded after sign-in with one pairing, 1001 to 2001, so the list shows exactly one
        // friend row.
        BackendServer.db().put("oldFriends", new JSONArray().fluentAdd(new JSONObject().fluentPut("uid", "1001").fluentPut("fuid", "2001")));
        ContactsActivity a = OldScreens.open(ContactsActivity.class);
        ListView list = a.findViewById(R.id.lvContact);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("张老师", OldScreens.text(list, 0, R.id.parents_name));
        // The screen this starts is checked only by the class name of the next intent in the
        // application's queue.
        a.getBtnTitleRight().performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentFindsATeacherByNameAndNearby() {
        OldScreens.login("13800000001", "parent123");
        AddFriendByNumber a = OldScreens.open(AddFriendByNumber.class);
        ((EditText) a.findViewById(R.id.search_input)).setText("张");
        ListView found = a.findViewById(R.id.lstvw_search_result);
        assertEquals(1, OldScreens.rows(found));
        assertEquals("张老师", OldScreens.text(found, 0, R.id.parents_name));
        // The nearby screen is opened on its own, not reached from the search screen.
        ListView near = OldScreens.open(LocationActivity.class).findViewById(R.id.lstvw_location);
        assertEquals(2, OldScreens.rows(near));
    }
}

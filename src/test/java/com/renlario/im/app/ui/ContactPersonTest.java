/*
 * Exercises the person-detail screens with intents built by person(), and the class contact list
 * opened with the extras it reads. The teacher tests check the class's parent rows, that a
 * stranger's screen hides say-hello, and that an add-friend click stores an apply record in the
 * backend. The parent test checks which buttons the friend's screen and the user's own screen each
 * show.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renlario.im.R;
import com.renlario.im.vo.CustomerVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class's contacts and a person's details: a stranger can be asked to be a friend. */
@RunWith(RobolectricTestRunner.class)
public class ContactPersonTest {

    /**
     * Builds the intent every detail screen here is opened with: a CustomerVo holding only a uid
     * and a name, under "data".
     */
    private static Intent person(String uid, String name) {
        CustomerVo c = new CustomerVo();
        c.setUid(uid);
        c.setName(name);
        return new Intent().putExtra("data", c);
    }

    @Test
    public void classContactsListTheParents() {
        OldScreens.login("13800000002", "teacher123");
        // School id, class id, class name and a "from" of 1 are all passed as extras; the list is
        // then expected to hold that class's one parent.
        Intent i = new Intent().putExtra("schoolId", "1").putExtra("clsId", "11").putExtra("className", "大一班").putExtra("from", 1);
        ListView list = OldScreens.open(ClassContactPrivacyActivity.class, i).findViewById(R.id.friend_list);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("王丽(王小明的妈妈)", OldScreens.text(list, 0, R.id.parents));
    }

    @Test
    public void aStrangerIsAskedToBeAFriend() {
        OldScreens.login("13800000002", "teacher123");
        StrangerChattingActivity a = OldScreens.open(StrangerChattingActivity.class, person("1001", "王丽"));
        assertEquals("王丽", ((TextView) a.findViewById(R.id.chatting_info_name)).getText().toString());
        // A stranger's screen offers no say-hello, only add-friend.
        assertEquals(View.GONE, a.getBtnSayHello().getVisibility());
        ((EditText) a.findViewById(R.id.chatting_info_apply)).setText("我是张老师");
        a.getBtnAddFriend().performClick();
        // Waits until the add-friend button turns disabled, which the test takes as the sign that
        // the apply was sent. Reading the backend any earlier could find nothing.
        waitFor(() -> !a.getBtnAddFriend().isEnabled());
        JSONArray kept = server.BackendServer.db().getJSONArray("oldFriendApplies");
        // Only the first stored apply is checked: its fuid is the stranger's uid, and its content
        // is the typed text.
        assertEquals("1001", kept.getJSONObject(0).getString("fuid"));
        assertEquals("我是张老师", kept.getJSONObject(0).getString("content"));
    }

    @Test
    public void friendAndOneselfShowOnlyTheirButtons() {
        OldScreens.login("13800000001", "parent123");
        FriendChattingActivity f = OldScreens.open(FriendChattingActivity.class, person("2001", "张敏"));
        assertEquals(View.VISIBLE, f.getBtnSayHello().getVisibility());
        assertEquals(View.GONE, f.getBtnAddFriend().getVisibility());
        // Opened for uid 1001, the signed-in parent's own id: neither button shows.
        MyChattingActivity m = OldScreens.open(MyChattingActivity.class, person("1001", "王丽"));
        assertEquals(View.GONE, m.getBtnSayHello().getVisibility());
        assertEquals(View.GONE, m.getBtnAddFriend().getVisibility());
    }
}

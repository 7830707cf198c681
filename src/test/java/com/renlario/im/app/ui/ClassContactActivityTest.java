/*
 * Signs in as a teacher, opens the class contact screen with an empty intent and reads the parent
 * rows. Two tests first add users straight to the backend's users array, so the screen lists
 * whatever that array holds when it opens. Each row reads as a parent's name followed, in
 * brackets, by the child's name and the relation.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's class contacts, opened as ContactActivity opens them: the parents of the teacher's class, listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassContactActivityTest {

    @Test
    public void listsTheParentsOfTheClass() {
        OldScreens.login("13800000002", "teacher123");
        ListView list = OldScreens.open(ClassContactActivity.class, new Intent()).findViewById(R.id.lvContact); // ContactActivity passes no extras
        assertEquals(1, OldScreens.rows(list));
        assertEquals("王丽(王小明的妈妈)", OldScreens.text(list, 0, R.id.parents));
    }

    @Test
    public void parentsAreListedByName() {
        OldScreens.login("13800000002", "teacher123");
        // Each added parent has studentIds ["101"], the same child as the existing parent. The
        // login name and phone are "1380000" followed by the id, so "1002" gives "13800001002".
        for (String[] p : new String[][] {{"1002", "张伟", "爸爸"}, {"1003", "李娜", "奶奶"}}) { // two more parents of 王小明
            server.BackendServer.db().getJSONArray("users").add(new JSONObject().fluentPut("userId", p[0]).fluentPut("loginname", "1380000" + p[0])
                    .fluentPut("trueName", p[1]).fluentPut("relation", p[2]).fluentPut("sex", "0").fluentPut("phone", "1380000" + p[0]).fluentPut("studentIds", new JSONArray().fluentAdd("101")));
        }
        ListView list = OldScreens.open(ClassContactActivity.class, new Intent()).findViewById(R.id.lvContact);
        // One existing parent plus the two added gives three rows.
        assertEquals(3, OldScreens.rows(list));
        // Each row's text is followed by "|". The expected order is not the order of insertion but
        // Li, Wang, Zhang by pinyin, so the screen sorts the rows by name.
        assertEquals("李娜(王小明的奶奶)|王丽(王小明的妈妈)|张伟(王小明的爸爸)|", OldScreens.texts(list, R.id.parents));
    }

    @Test
    public void aParentWithoutSexOrPictureIsListed() {
        OldScreens.login("13800000002", "teacher123");
        // This user has neither a sex nor a picture field, unlike the users in the test above,
        // which set sex to "0".
        server.BackendServer.db().getJSONArray("users").add(new JSONObject().fluentPut("userId", "1002").fluentPut("loginname", "13800001002") // registered, sex never set
                .fluentPut("trueName", "张伟").fluentPut("relation", "爸爸").fluentPut("phone", "13800001002").fluentPut("studentIds", new JSONArray().fluentAdd("101")));
        ListView list = OldScreens.open(ClassContactActivity.class, new Intent()).findViewById(R.id.lvContact);
        // The user without those fields still gets a row, making two in all.
        assertEquals(2, OldScreens.rows(list));
        assertEquals("王丽(王小明的妈妈)|张伟(王小明的爸爸)|", OldScreens.texts(list, R.id.parents));
    }
}

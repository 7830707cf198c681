package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** AddFriendByNumber's "same school" (row 0) and "same class" (row 1): the teacher's one school or class, or the class of a parent's child picked, its other people from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SameSchoolActivityTest {

    private static ListView people(AddFriendByNumber add, int row) {
        add.<ListView>findViewById(R.id.lstvw_add_method).performItemClick(null, row, row);
        return OldScreens.open(SameSchoolActivity.class, shadowOf(add).getNextStartedActivity()).findViewById(R.id.lstvw_person);
    }

    @Test
    public void teacherSeesTheClassOrTheSchool() {
        OldScreens.login("13800000002", "teacher123");
        AddFriendByNumber add = OldScreens.open(AddFriendByNumber.class);
        ListView byClass = people(add, 1);
        assertEquals(2, OldScreens.rows(byClass));
        assertEquals("王丽", OldScreens.text(byClass, 0, R.id.parents_name));
        assertEquals(2, OldScreens.rows(people(add, 0)));
    }

    /** A parent of two children: the classes of the children kept at login, in the school that lets friends be added; the one picked lists its people. */
    @Test
    public void parentPicksAChildsClass() {
        OldScreens.login("13800000001", "parent123");
        AddFriendByNumber add = OldScreens.open(AddFriendByNumber.class);
        add.<ListView>findViewById(R.id.lstvw_add_method).performItemClick(null, 1, 1);
        ListView classes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(null, 0, 0);
        ListView byClass = OldScreens.open(SameSchoolActivity.class, shadowOf(add).getNextStartedActivity()).findViewById(R.id.lstvw_person);
        assertEquals(2, OldScreens.rows(byClass));
        assertEquals("张敏", OldScreens.text(byClass, 0, R.id.parents_name)); // 大一班's teacher
    }
}

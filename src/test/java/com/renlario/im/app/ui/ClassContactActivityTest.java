package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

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
}

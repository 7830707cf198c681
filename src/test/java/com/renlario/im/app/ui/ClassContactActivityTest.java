package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's class contacts: the parents of the class's children, listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassContactActivityTest {

    @Test
    public void listsTheParentsOfTheClass() {
        OldScreens.login("13800000002", "teacher123");
        Intent i = new Intent().putExtra("schoolId", "1").putExtra("clsId", "11").putExtra("className", "大一班");
        ListView list = OldScreens.open(ClassContactActivity.class, i).findViewById(R.id.lvContact);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("王丽(王小明的妈妈)", OldScreens.text(list, 0, R.id.parents));
    }
}

package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlario.im.vo.ClassVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older class picker (ClassListActivity) a teacher's home entries open: its one class goes straight to the screen of the entrance asked for. */
@RunWith(RobolectricTestRunner.class)
public class ClassListTest {

    @Test
    public void teachersOneClassOpensTheTasksOfIt() {
        OldScreens.login("13800000002", "teacher123");
        ClassListActivity a = OldScreens.open(ClassListActivity.class, new Intent().putExtra("data", 7));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TeachingTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", ((ClassVo) next.getSerializableExtra("classVo")).getClsId());
        TeachingTaskActivity t = OldScreens.open(TeachingTaskActivity.class, next);
        assertEquals(1, OldScreens.rows(t.findViewById(com.renlario.im.R.id.task_listview)));
    }
}

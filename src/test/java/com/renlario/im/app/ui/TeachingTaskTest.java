package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlario.im.R;
import com.renlario.im.vo.ClassVo;
import com.torvalio.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's small tasks of a class (ClassListActivity's entrance 7) and the homework handed in for one. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTaskTest {

    @Test
    public void teacherSeesTheClassTasksAndTheHomeworkOfOne() {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        TeachingTaskActivity a = OldScreens.open(TeachingTaskActivity.class, new Intent().putExtra("classVo", cls));
        XListView list = a.findViewById(R.id.task_listview);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("讲一讲好饿的毛毛虫 (绘本)", OldScreens.text(list, 0, R.id.name_song));

        list.performItemClick(null, 1, 1);
        HomeWorkActivity h = OldScreens.open(HomeWorkActivity.class, shadowOf(a).getNextStartedActivity());
        XListView works = h.findViewById(R.id.task_listview);
        assertEquals(1, OldScreens.rows(works));
        assertEquals("王小明", OldScreens.text(works, 0, R.id.name_teacher));
    }
}

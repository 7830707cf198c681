package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.ClassVo;
import com.torvalio.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** A teacher's small tasks of a class (ClassListActivity's entrance 7) and the homework handed in for one. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTaskTest {

    @Test
    public void teacherSeesTheClassTasksAndTheHomeworkOfOne() {
        OldScreens.login("13800000002", "teacher123");
        XListView works = firstTasksHomework().findViewById(R.id.task_listview);
        assertEquals(1, OldScreens.rows(works));
        assertEquals("王小明", OldScreens.text(works, 0, R.id.name_teacher));
    }

    /** The homework asked while the server is busy: the list's footer stops loading, and a tap on it once the server is back loads the homework. */
    @Test
    public void homeworkLoadsAgainAfterAServerError() {
        OldScreens.login("13800000002", "teacher123");
        Object kept = BackendServer.db().get("oldHomeWorks");
        BackendServer.db().put("oldHomeWorks", new JSONObject()); // the stand-in fails to read it: 服务器繁忙
        XListView works = firstTasksHomework().findViewById(R.id.task_listview);
        waitFor(() -> "服务器繁忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        View footer = works.getAdapter().getView(works.getAdapter().getCount() - 1, null, works);
        assertTrue(OldScreens.shows(footer, "查看更多"));
        BackendServer.db().put("oldHomeWorks", kept);
        footer.performClick();
        assertEquals(1, OldScreens.rows(works));
    }

    /** The teacher's small tasks of class 11, the first one tapped: its homework screen. */
    private static HomeWorkActivity firstTasksHomework() {
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        TeachingTaskActivity a = OldScreens.open(TeachingTaskActivity.class, new Intent().putExtra("classVo", cls));
        XListView list = a.findViewById(R.id.task_listview);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("讲一讲好饿的毛毛虫 (绘本)", OldScreens.text(list, 0, R.id.name_song));
        list.performItemClick(null, 1, 1);
        return OldScreens.open(HomeWorkActivity.class, shadowOf(a).getNextStartedActivity());
    }
}

package com.renlario.im.module.homework;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.module.homework.detail.parent.HomeworkDetailParentActivity;
import com.renlario.im.module.homework.list.HomeworkListVo;
import com.renlario.im.module.homework.publish.HomeworkPublishActivity;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Homework: a teacher publishes for the class; the parent of a child in it sees it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Logs in and opens the list as its callers do (class id, and the child's id for a parent). */
    HomeworkActivity open(String phone, String password, String classId, String studentId) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        app.clearNextStartedActivities();
        HomeworkActivity.start(login, classId, studentId);
        HomeworkActivity list = Robolectric.buildActivity(HomeworkActivity.class, app.getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.xlv)).getAdapter().getCount() > 2);
        return list;
    }

    static int find(ListView lv, String content) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof HomeworkListVo && content.equals(((HomeworkListVo) o).getWorkContent())) return i;
        }
        return -1;
    }

    @Test
    public void teacherPublishesAndParentOpensIt() {
        HomeworkActivity list = open("13800000002", "teacher123", "11", "");
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab_publish).getVisibility());
        list.findViewById(R.id.fab_publish).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(HomeworkPublishActivity.class.getName(), next.getComponent().getClassName());
        HomeworkPublishActivity publish = Robolectric.buildActivity(HomeworkPublishActivity.class, next).setup().get();
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写作业内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_input)).setText("数一数家里有几把椅子");
        publish.findViewById(R.id.btn_publish).performClick();
        waitFor(publish::isFinishing);

        list = open("13800000001", "parent123", "11", "101");
        ListView lv = list.findViewById(R.id.xlv);
        assertEquals(View.GONE, list.findViewById(R.id.fab_publish).getVisibility());
        int row = find(lv, "数一数家里有几把椅子");
        assertTrue(row > 0);
        View item = lv.getAdapter().getView(row, null, lv);
        assertEquals("张老师", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        item.findViewById(R.id.fl_content).performClick();
        next = app.getNextStartedActivity();
        assertEquals(HomeworkDetailParentActivity.class.getName(), next.getComponent().getClassName());
        HomeworkDetailParentActivity detail = Robolectric.buildActivity(HomeworkDetailParentActivity.class, next).setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("数一数家里有几把椅子", content.getText().toString());
        assertNotNull(((TextView) detail.findViewById(R.id.btn_do_or_check_homework)).getText());
    }
}

/*
 * Opens a class's teaching plans as a logged-in teacher, passing the first class of that user in
 * the "classVo" extra, as the class list does. It waits for the plans to load and checks the title
 * and author shown on the second row. A tap on that row must start a page whose "url" extra names
 * report 1.
 */
package com.renlario.im.ui.home.teachplan;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Teaching plans: a teacher opens the class's plans as the class list does, and one of them on the school's page. */
@RunWith(RobolectricTestRunner.class)
public class TeachPlanActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void teacherOpensAPlanOfTheClass() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        // The plan screen reads its class from the "classVo" extra, which is filled from the user
        // info set by the finished login.
        Intent intent = new Intent(login, TeachPlanActivity.class)
                .putExtra("classVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList().get(0));
        TeachPlanActivity plans = Robolectric.buildActivity(TeachPlanActivity.class, intent).setup().get();
        ListView lv = plans.findViewById(R.id.class_moving_list);
        // Plans arrive asynchronously; the wait holds until more than two rows exist, so row index
        // 1 is surely bound with data.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("第十周教学计划", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("大一班张老师", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The click goes to the row's relayout view, not to the row itself, and it starts the page
        // activity.
        row.findViewById(R.id.relayout).performClick();
        // The plan is identified only by the reportId parameter in the page address, so the check
        // looks for reportId=1 in the url extra.
        assertTrue(shadowOf(plans).getNextStartedActivity().getStringExtra("url").contains("reportId=1"));
    }
}

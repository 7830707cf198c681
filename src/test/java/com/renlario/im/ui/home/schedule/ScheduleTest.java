/*
 * Covers the weekly schedule from both sides against the server started before each test. A
 * teacher opens the schedule for the first class and is told there is no schedule for the current
 * week. The teacher then opens the editor and is refused a save while every field is blank. After
 * writing one morning entry the save goes through. A parent then logs in, opens the schedule for
 * child 101, and sees that entry in the same field.
 */
package com.renlario.im.ui.home.schedule;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Schedule: the teacher writes this week's schedule of the class; the parent of a child in it reads it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Finds the row of the day list whose week label matches, such as the Monday row; the waits
     * below treat a null result as the row not yet being shown.
     */
    static View day(RecyclerView rv, String week) {
        return TestSupport.row(rv, R.id.tv_week, week);
    }

    @Test
    public void teacherWritesTheWeekAndParentReadsIt() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        // The start helper receives a copy of the logged-in teacher's classes and index 0, the
        // class whose schedule is written.
        ScheduleTeacherActivity.start(login, new ArrayList<>(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList()), 0);
        // The start call goes through the login activity, so its recorded intent is taken from
        // that activity's shadow and built by hand.
        ScheduleTeacherActivity teacher = Robolectric.buildActivity(ScheduleTeacherActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The first toast arrives only after the schedule request answers; at that point the class
        // has no schedule for the current week.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(teacher.getString(R.string.schedule_no_week_current), ShadowToast.getTextOfLatestToast());
        // The title's right button opens the editor, whose intent is recorded on the teacher
        // screen.
        teacher.findViewById(R.id.title_right).performClick();
        ScheduleEditActivity edit = Robolectric.buildActivity(ScheduleEditActivity.class, shadowOf(teacher).getNextStartedActivity()).setup().get();
        RecyclerView days = edit.findViewById(R.id.xrv);
        waitFor(() -> day(days, "周一") != null);
        // Saving with all of the day rows empty is refused on the spot with a toast, so this check
        // needs no wait.
        edit.findViewById(R.id.title_right).performClick();
        assertEquals("文字、图片课程表内容不能都为空", ShadowToast.getTextOfLatestToast());
        ((EditText) day(days, "周一").findViewById(R.id.et_content_morning)).setText("语言：小兔子乖乖");
        // With the Monday morning text filled in, the save is accepted and the editor closes once
        // the server has answered.
        edit.findViewById(R.id.title_right).performClick();
        waitFor(edit::isFinishing);

        // Logging in again replaces the logged-in user, so the screen below is seen as the parent.
        login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        // The parent screen is opened for child 101, a child of the class whose schedule the
        // teacher just wrote.
        ScheduleParentActivity parent = Robolectric.buildActivity(ScheduleParentActivity.class, ScheduleParentActivity.getStartIntent(login, "101")).setup().get();
        RecyclerView week = parent.findViewById(R.id.xrv);
        waitFor(() -> day(week, "周一") != null);
        // The parent screen uses the same row layout and field id as the editor, so the teacher's
        // morning text shows up in et_content_morning.
        assertEquals("语言：小兔子乖乖", ((TextView) day(week, "周一").findViewById(R.id.et_content_morning)).getText().toString());
    }
}

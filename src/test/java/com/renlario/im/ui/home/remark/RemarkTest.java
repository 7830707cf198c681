/*
 * Covers remarks written from a teacher's class list. One test writes a remark for the first
 * student and reads it as that student's parent. The other fills a remark from a template and adds
 * one badge. The class list is opened with the first class of the logged-in user, and the edit
 * screen is built from the intent the row's remark button starts. The template and badge pickers
 * are run for a result and fed back through receiveResult.
 */
package com.renlario.im.ui.home.remark;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

/** Remarks: a teacher remarks on a child of the class; the child's parent reads it. */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void teacherRemarksAndParentReadsIt() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        Intent intent = new Intent(login, ClassStudentListActivity.class)
                .putExtra("classVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList().get(0));
        ClassStudentListActivity students = Robolectric.buildActivity(ClassStudentListActivity.class, intent).setup().get();
        ListView lv = students.findViewById(R.id.classstudentlistView);
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.stu_name)).getText().toString());
        row.findViewById(R.id.remark_button).performClick();
        RemarkEditActivity edit = Robolectric.buildActivity(RemarkEditActivity.class, shadowOf(students).getNextStartedActivity()).setup().get();
        // Submitting an empty remark only raises the prompt toast, checked before any text is
        // entered.
        edit.findViewById(R.id.title_right).performClick();
        assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.remarkedittext)).setText("今天主动帮助同学");
        edit.findViewById(R.id.title_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());

        login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        RemarkListActivity remarks = Robolectric.buildActivity(RemarkListActivity.class,
                new Intent(login, RemarkListActivity.class).putExtra("sid", "101").putExtra("stuName", "王小明")).setup().get();
        ListView list = remarks.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 2);
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("张老师的点评", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("今天主动帮助同学", ((TextView) item.findViewById(R.id.content)).getText().toString()); // as text, not the kept HTML
    }

    /** The teacher fills the remark from a template, and adds a badge (those without a picture are not offered). */
    @Test
    public void teacherPicksATemplateAndABadge() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        Intent intent = new Intent(login, ClassStudentListActivity.class)
                .putExtra("classVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList().get(0));
        ClassStudentListActivity students = Robolectric.buildActivity(ClassStudentListActivity.class, intent).setup().get();
        ListView lv = students.findViewById(R.id.classstudentlistView);
        waitFor(() -> lv.getAdapter().getCount() > 2);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.remark_button).performClick();
        RemarkEditActivity edit = Robolectric.buildActivity(RemarkEditActivity.class, shadowOf(students).getNextStartedActivity()).setup().get();

        edit.findViewById(R.id.addMode).performClick();
        // Both pickers are started for a result, so their intents come from the for-result queue
        // and act as the request in receiveResult.
        Intent modes = shadowOf(edit).getNextStartedActivityForResult().intent;
        RemarkModeListActivity modeList = Robolectric.buildActivity(RemarkModeListActivity.class, modes).setup().get();
        ListView ml = modeList.findViewById(R.id.listView);
        // More than 3 items means at least two templates sit between the header and footer.
        waitFor(() -> ml.getAdapter().getCount() > 3);
        ml.getAdapter().getView(2, null, ml).findViewById(R.id.textView).performClick(); // below the header, the second template
        // Tapping a template finishes the picker at once, leaving its result intent ready.
        assertTrue(modeList.isFinishing());
        shadowOf(edit).receiveResult(modes, Activity.RESULT_OK, shadowOf(modeList).getResultIntent());
        // The returned template text fills the edit box.
        assertEquals("午饭吃得很干净，继续保持。", ((EditText) edit.findViewById(R.id.remarkedittext)).getText().toString());

        edit.findViewById(R.id.addBadge).performClick();
        Intent badges = shadowOf(edit).getNextStartedActivityForResult().intent;
        RemarkBadgeActivity badgeGrid = Robolectric.buildActivity(RemarkBadgeActivity.class, badges).setup().get();
        GridView grid = badgeGrid.findViewById(R.id.gridView);
        // Exactly two badges are offered, and the grid has no header, so position 1 is the second
        // badge.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView).performClick();
        shadowOf(edit).receiveResult(badges, Activity.RESULT_OK, shadowOf(badgeGrid).getResultIntent());
        GridView chosen = edit.findViewById(R.id.gridView);
        // One tapped badge produces exactly one item in the edit screen's own grid.
        assertEquals(1, chosen.getAdapter().getCount());
    }
}

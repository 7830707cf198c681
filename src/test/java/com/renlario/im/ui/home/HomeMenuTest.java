/*
 * Drives the home menu against the seeded test server and checks, by component class or by web
 * page URL, which screen each entry starts for a logged-in parent and for a headmaster. setUp
 * starts the server and adds four function records to its database so that those entries exist in
 * the menu. Each test logs in, taps entries with tapMenu and reads the intent that next() returns.
 * opens() follows the child picker when an entry goes through it, picking the first child so that
 * the screen behind it can be checked.
 */
package com.renlario.im.ui.home;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.PickersAndPromptsTest.login;
import static com.renlario.im.ui.PickersAndPromptsTest.next;
import static com.renlario.im.ui.PickersAndPromptsTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.ChildrenListActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;
import com.renlario.im.ui.home.classhow.ClasshowListActivity;
import com.renlario.im.ui.home.contacts.ContactsActivity;
import com.renlario.im.ui.home.monitor.MonitorListActivity;
import com.renlario.im.ui.home.notification.NotificationActivity;
import com.renlario.im.ui.home.parentwarn.ParentWarnListActivity;
import com.renlario.im.ui.home.questionnaire.QuestionnaireListActivity;
import com.renlario.im.ui.home.recipes.RecipeWeekListActivity;
import com.renlario.im.ui.home.remark.RemarkListActivity;
import com.renlario.im.ui.home.schedule.ScheduleParentActivity;
import com.renlario.im.ui.home.teachplan.TeachPlanActivity;
import com.renlario.im.ui.home.wonderfulsecond.WdfSecListActivity;
import com.renlario.im.ui.teach.MyTeach;
import com.renlario.im.ui.teach.live.LiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screen each home menu entry opens, once for each branch of the menu's choice by role (MenuAdapter): a parent's entries, through
 *  the child picker or the function's check, and the headmaster's that open at once; so too the teach tab's live lessons and library.
 *  The class picker's branches are in ClassListJobsTest, the homework's in PickersAndPromptsTest, the staff's live lessons in LiveTest. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        for (String code : new String[] {"WWZ", "BJTB", "AQYJ", "XC"}) { // the menu's entries the seed's school has not opened
            // Each record goes straight into the server's funcs array with isUse "2", roles
            // "1,2,3" and menu "1", and uses the entry code as both code and name; these are the
            // same codes that opensPages later passes to tapMenu.
            server.BackendServer.db().getJSONArray("funcs").add(new JSONObject().fluentPut("code", code).fluentPut("name", code)
                    .fluentPut("isUse", "2").fluentPut("roles", "1,2,3").fluentPut("menu", "1"));
        }
    }

    /** Each entry opens its web page (code, page). */
    private static void opensPages(String[][] pages) {
        for (String[] page : pages) {
            tapMenu(page[0]);
            // Each pair is tapped, passed through opens() in case the child picker appears, and
            // must start TXWebView with a url extra that contains the page fragment; the code is
            // the assertion message, so a failure names the entry.
            assertTrue(page[0], assertOpens(page[0], TXWebView.class, opens(next())).getStringExtra("url").contains(page[1]));
        }
    }

    /** The screen started, or where it is the child picker, the one started once the first child is picked. */
    private static Intent opens(Intent started) {
        // Class names are compared rather than classes, so any intent aimed at
        // ChildrenListActivity counts as the picker; every other intent is returned unchanged.
        if (!started.getComponent().getClassName().equals(ChildrenListActivity.class.getName())) return started;
        // Picking a child starts the real target, and next() then returns that intent.
        pickFirstChild(started);
        return next();
    }

    private static void pickFirstChild(Intent picker) {
        // The picker is built and set up from the given intent so that its grid adapter has data;
        // row 0's view is then built directly from the adapter instead of waiting for the grid to
        // lay out.
        GridView grid = Robolectric.buildActivity(ChildrenListActivity.class, picker).setup().get().findViewById(R.id.gridView);
        // The click goes to the row's imageView, not to the row itself.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
    }

    private static Intent assertOpens(String entry, Class<?> screen, Intent started) {
        // The intent is returned so that callers can go on to check its extras, as opensPages does
        // with url.
        assertEquals(entry, screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void parentsEntriesOpenForTheChild() {
        login("13800000001", "parent123");
        // Nine entries that open a native screen for a parent; opens() lets each one pass through
        // the child picker if the menu routes it there.
        Object[][] jobs = {{"BJX", ClasshowListActivity.class}, {"DZ", ParentWarnListActivity.class}, {"DP", RemarkListActivity.class},
                {"SP", RecipeWeekListActivity.class}, {"KECB", ScheduleParentActivity.class}, {"KQ", AttendanceStudentActivity.class},
                {"JCSJ", WdfSecListActivity.class}, {"TZ", NotificationActivity.class}, {"WJDC", QuestionnaireListActivity.class}};
        for (Object[] job : jobs) {
            tapMenu((String) job[0]);
            assertOpens((String) job[0], (Class<?>) job[1], opens(next()));
        }
        // The XC check also needs the parent's userId 1001 in the query, followed by a studentId
        // parameter; the headmaster's XC link carries schoolId instead.
        opensPages(new String[][] {{"WWZ", "miniWebsite.html"}, {"BJTB", "stuClassFormAlbum.html"}, {"AQYJ", "childrenHealth.html"}, {"XC", "schoolBus.html#/?userId=1001&studentId="}});
        // MyTeach is built directly rather than reached by navigation; its live lessons tile goes
        // through opens(), so the child picker is allowed on that path.
        MyTeach teach = Robolectric.buildActivity(MyTeach.class).setup().get();
        teach.findViewById(R.id.teach_layout32).performClick();
        assertOpens("live lessons", LiveActivity.class, opens(next()));
        teach.findViewById(R.id.teach_layout33).performClick();
        // The library starts the web view directly, so next() is checked without opens().
        assertTrue(assertOpens("library", TXWebView.class, next()).getStringExtra("url").contains("/borrowerManage.html?"));

        tapMenu("SPJK"); // paid: the child picked, its free trial opens the monitors
        // Here the picker is handled by hand because the target does not start straight away: a
        // dialog comes up after the pick.
        pickFirstChild(next());
        // Polls until the latest alert dialog exists and shows exactly this message; getMessage
        // gives a CharSequence, hence String.valueOf before the equals.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "此功能为收费功能，需开通后方可使用".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The neutral button is the one that goes on to the monitor list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertOpens("SPJK", MonitorListActivity.class, next());
    }

    @Test
    public void headmastersEntriesOpenAtOnce() {
        login("13800000003", "head123");
        // For the headmaster these entries start their screens directly, so next() is checked
        // without opens(); SPJK opens the monitors with no dialog, unlike the parent's case.
        Object[][] jobs = {{"GZHB", TeachPlanActivity.class}, {"TXL", ContactsActivity.class}, {"SPJK", MonitorListActivity.class}};
        for (Object[] job : jobs) {
            tapMenu((String) job[0]);
            assertOpens((String) job[0], (Class<?>) job[1], next());
        }
        // AQYJ leads the headmaster to a different page from the parent's, and XC's link carries
        // userId 3001 with schoolId.
        opensPages(new String[][] {{"AQYJ", "alarmStatistic.html"}, {"XC", "schoolBus.html#/?userId=3001&schoolId="}});
        Robolectric.buildActivity(MyTeach.class).setup().get().findViewById(R.id.teach_layout33).performClick();
        assertTrue(assertOpens("library", TXWebView.class, next()).getStringExtra("url").contains("/borrowerManage.html?"));
    }
}

/*
 * Taps home menu entries as teachers and a headmaster, runs the class picker each one starts, and
 * checks which screen the picker opens next and with what class extras. pick taps an entry,
 * asserts the picker was started and builds it, finishing the lifecycle only when it did not
 * finish in onCreate, so a picker that forwards at once is never shown. setUp first adds three web
 * entries to the backend's function list. The last test uses the older picker, which returns a
 * class as a result rather than starting a screen.
 */
package com.renlario.im.ui;

import static com.renlario.im.ui.PickersAndPromptsTest.login;
import static com.renlario.im.ui.PickersAndPromptsTest.next;
import static com.renlario.im.ui.PickersAndPromptsTest.tapCell;
import static com.renlario.im.ui.PickersAndPromptsTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.op.vo.PushParentWarnVo;
import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.app.ui.AddMultiplePhotoActivity;
import com.renlario.im.ui.home.attendancenew.headmaster.AttendanceHeadMasterActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherHomeActivity;
import com.renlario.im.ui.home.classhow.ClasshowListActivity;
import com.renlario.im.ui.home.notification.NotificationActivity;
import com.renlario.im.ui.home.parentwarn.ParentWarnListActivity;
import com.renlario.im.ui.home.recipes.RecipeWeekListActivity;
import com.renlario.im.ui.home.remark.ClassStudentListActivity;
import com.renlario.im.ui.home.rollcall.RallcallListActivity;
import com.renlario.im.ui.home.schedule.ScheduleTeacherActivity;
import com.renlario.im.ui.home.teachplan.TeachPlanActivity;
import com.renlario.im.ui.home.wonderfulsecond.WdfSecListActivity;
import com.renlario.im.vo.ClassVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xutils.DbManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The class picker's jobs for the home menu entries that open it, and the older share screens' pick of a class. */
@RunWith(RobolectricTestRunner.class)
public class ClassListJobsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        for (String code : new String[] {"WWZ", "BJTB", "AQYJ"}) {
            // The three web entries exist only in these tests, added before any login so the home
            // menu offered after login can include them.
            server.BackendServer.db().getJSONArray("funcs").add(new JSONObject().fluentPut("code", code).fluentPut("name", code)
                    .fluentPut("isUse", "2").fluentPut("roles", "1,3").fluentPut("menu", "1"));
        }
    }

    /** Taps the entry and runs the picker it starts (shown only if it did not finish in onCreate, as on a device); returns the picker. */
    private static ClassListActivity pick(String code) {
        tapMenu(code);
        Intent pick = next();
        assertEquals(ClassListActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<ClassListActivity> picker = Robolectric.buildActivity(ClassListActivity.class, pick).create();
        // Running start, postCreate, resume and visible is what setup() would do after create.
        if (!picker.get().isFinishing()) picker.start().postCreate(null).resume().visible();
        return picker.get();
    }

    /** The teacher of one class goes straight from each entry to its screen for that class, and the picker closes. */
    @Test
    public void teachersOneClassGoesStraightToEachEntry() {
        login("13800000002", "teacher123");
        // Each row pairs a menu code with the screen a teacher of one class should land on.
        Object[][] jobs = {{"DP", ClassStudentListActivity.class}, {"DM", RallcallListActivity.class}, {"GZHB", TeachPlanActivity.class},
                {"DZ", ParentWarnListActivity.class}, {"TZ", NotificationActivity.class}, {"KQ", AttendanceTeacherHomeActivity.class},
                {"JCSJ", WdfSecListActivity.class}, {"SP", RecipeWeekListActivity.class}};
        for (Object[] job : jobs) {
            ClassListActivity classes = pick((String) job[0]);
            // next() gives the screen the picker started, queued after the picker's own intent
            // that pick already took.
            Intent started = next();
            // The code is the assertion message, naming the entry that went astray.
            assertEquals(job[0] + "", ((Class<?>) job[1]).getName(), started.getComponent().getClassName());
            assertTrue(classes.isFinishing());
            // Screens take the class under different extras, so each extra is checked only where
            // present; any present one must name the teacher's single class.
            if (started.hasExtra("classVo")) assertEquals("大一班", ((ClassVo) started.getSerializableExtra("classVo")).getClsName());
            if (started.hasExtra("clsId")) assertEquals("11", started.getStringExtra("clsId"));
            if (started.hasExtra("classId")) assertEquals("11", started.getStringExtra("classId"));
            // A school id extra comes with the school's name in name.
            if (started.hasExtra("schoolId")) assertEquals("阳光幼儿园", started.getStringExtra("name"));
        }
    }

    /** The teacher of one class asks no class: the class show and the wonderful seconds list those of the teacher's classes. */
    @Test
    public void teachersListsShowTheirClassesItems() {
        login("13800000002", "teacher123");
        // The returned picker is not needed; the class show list is opened from the intent it
        // started.
        pick("BJX");
        android.widget.ListView albums = Robolectric.buildActivity(ClasshowListActivity.class, next()).setup().get().findViewById(R.id.xlv);
        // Three albums from the teacher's classes; row 1 is checked by its title.
        TestSupport.waitFor(() -> albums.getAdapter().getCount() == 3);
        assertEquals("六一儿童节", ((android.widget.TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.tv_clshow_title)).getText().toString());
        pick("JCSJ");
        android.widget.ListView videos = Robolectric.buildActivity(WdfSecListActivity.class, next()).setup().get().findViewById(R.id.xlv_wdfsec);
        TestSupport.waitFor(() -> videos.getAdapter().getCount() == 3);
        assertEquals("户外活动：老鹰捉小鸡", ((android.widget.TextView) videos.getAdapter().getView(1, null, videos).findViewById(R.id.tv_title)).getText().toString());
    }

    /** The school's mini site, the class album and the alarm statistics open as web pages of the teacher's class. */
    @Test
    public void webEntriesOpenThePageOfTheClass() {
        login("13800000002", "teacher123");
        // Each row: menu code, page file, query part, expected title and isShare; only the school
        // site is shareable.
        String[][] pages = {{"WWZ", "miniWebsite.html", "compInfoId=1", "阳光幼儿园", "1"},
                {"BJTB", "teaClassFormAlbum.html", "classId=11", "大一班", "0"}, {"AQYJ", "alarmStatistic.html", "classId=11", "大一班", "0"}};
        for (String[] page : pages) {
            pick(page[0]);
            Intent web = next();
            assertEquals(TXWebView.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            // Every page URL carries the teacher's user id; the URL is the failure message.
            assertTrue(url, url.contains(page[1]) && url.contains(page[2]) && url.contains("userId=2001"));
            assertEquals(page[3], web.getStringExtra("title"));
            assertEquals(page[4], web.getStringExtra("isShare"));
        }
    }

    /** With two classes, the class show and the headmaster's attendance open at once; the schedule opens at the class tapped. */
    @Test
    public void headmasterOfTwoClasses() {
        login("13800000003", "head123");
        // With two classes the class show skips the grid and gets both classes at once.
        ClassListActivity classes = pick("BJX");
        Intent show = next();
        assertEquals(ClasshowListActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, ((List<?>) show.getSerializableExtra("classVoList")).size());
        assertTrue(classes.isFinishing());

        pick("KQ");
        Intent attendance = next();
        assertEquals(AttendanceHeadMasterActivity.class.getName(), attendance.getComponent().getClassName());
        // Attendance opens for the first class, id 11, without a choice.
        assertEquals("11", attendance.getStringExtra("classId"));

        // The schedule entry keeps the picker open with one cell per class.
        GridView grid = pick("KECB").findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        tapCell(grid, "中一班");
        Intent schedule = next();
        assertEquals(ScheduleTeacherActivity.class.getName(), schedule.getComponent().getClassName());
        // Tapping the second cell gives selected position 1.
        assertEquals(1, schedule.getIntExtra("KEY_EXTRA_SELECTED_CLASS_POSITION", -1));
    }

    /** A teacher of two classes: the pickup warnings entry marks the class that has unread warnings, and opens the one tapped. */
    @Test
    public void warningsMarkTheClassWithUnreadOnes() throws Exception {
        // users[1] gets classes 11 and 12 before login, so the warnings picker below shows two
        // cells.
        server.BackendServer.db().getJSONArray("users").getJSONObject(1).put("classIds", new JSONArray(List.of("11", "12")));
        login("13800000002", "teacher123");
        PushParentWarnVo warn = new PushParentWarnVo();
        warn.setId("w-r6");
        warn.setClassId("12");
        DbManager db = XUtilsDbFactory.createFinalDb(RuntimeEnvironment.getApplication(), ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo());
        // An unread warning for class 12 is saved in the user's local database, the state the
        // unread marks are drawn from.
        db.saveOrUpdate(warn);
        try {
            GridView grid = pick("DZ").findViewById(R.id.gridView);
            // Cell 0 shows no unread mark and cell 1, the class with the saved warning, shows one.
            assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_unread_tip).getVisibility());
            assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_unread_tip).getVisibility());
            tapCell(grid, "中一班");
            Intent warnings = next();
            assertEquals(ParentWarnListActivity.class.getName(), warnings.getComponent().getClassName());
            assertEquals("12", warnings.getStringExtra("clsId"));
        } finally {
            // Deleted in finally so the warning does not leak into later tests sharing the
            // database.
            db.deleteById(PushParentWarnVo.class, "w-r6");
        }
    }

    /** Sharing a circle post to the class show: a headmaster of two classes picks one in the older picker, which returns it, and the post is filed for that class. */
    @Test
    public void sharingToTheClassShowPicksAClass() {
        login("13800000003", "head123");
        AddMultiplePhotoActivity add = Robolectric.buildActivity(AddMultiplePhotoActivity.class, new Intent().putExtra("tag", "50").putExtra("uid", "3001").putExtra("title", "发表文字")).setup().get();
        // The share button opens a choice dialog; its button 1 picks the class show as target.
        add.findViewById(R.id.share).performClick();
        ((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(1).performClick();
        // Sending with the class show chosen starts the older picker instead of posting.
        add.findViewById(R.id.title_right).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(com.renlario.im.app.ui.ClassListActivity.class.getName(), pick.getComponent().getClassName());
        Activity classes = Robolectric.buildActivity(com.renlario.im.app.ui.ClassListActivity.class, pick).setup().get();
        GridView grid = classes.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        tapCell(grid, "中一班");
        // The older picker finishes with the tapped class as its result, id 12.
        assertEquals(Activity.RESULT_OK, shadowOf(classes).getResultCode());
        assertEquals("12", ((ClassVo) shadowOf(classes).getResultIntent().getSerializableExtra("classVo")).getClsId());
        ((EditText) add.findViewById(R.id.content)).setText("中一班今天去春游了");
        // The picker's result intent is handed back to the share screen by hand, as Robolectric
        // does not route results between separately built activities.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        TestSupport.waitFor(add::isFinishing);
        // The backend's older growth records must hold one for class 12 with the posted text.
        assertTrue(server.BackendServer.db().getJSONArray("oldGrowths").stream().map(g -> (JSONObject) g)
                .anyMatch(g -> "12".equals(g.getString("clsId")) && "中一班今天去春游了".equals(g.getString("wkContent"))));
    }
}

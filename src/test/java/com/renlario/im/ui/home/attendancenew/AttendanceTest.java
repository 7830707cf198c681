/*
 * Logs teachers, a parent and the headmaster in against the seeded test server, builds attendance
 * activities directly with Robolectric and checks what they show once the server's answers arrive.
 * A screen reached by a click is built from the intent taken off the application's
 * started-activity queue; the queue is cleared before the click, so the intent read is the one
 * that click started. Data loads asynchronously, so each check first waits until a counter has
 * text or a list has laid out the wanted row. Writes are confirmed by reading them back: the roll
 * call through the parent's day view, the repair by building the teacher's own page again.
 */
package com.renlario.im.ui.home.attendancenew;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.home.attendancenew.classstatistic.AttendanceClassStatisticActivity;
import com.renlario.im.ui.home.attendancenew.headmaster.AttendanceHeadMasterActivity;
import com.renlario.im.ui.home.attendancenew.headmaster.teacher.AttendanceMonthStatisticTeacherActivity;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;
import com.renlario.im.ui.home.attendancenew.record.AttendanceRecordActivity;
import com.renlario.im.ui.home.attendancenew.repair.AttendanceRepairEditTeacherActivity;
import com.renlario.im.ui.home.attendancenew.rollcall.AttendanceRollCallActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherHomeActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherSelfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Attendance: the teacher's home for a class, its roll call, and the child's day as the parent sees it. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Shadow of the application, whose started-activity queue is shared by every activity built in
     * a test; tests clear it before a click and then read the next intent from it.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Logs in through LoginActivityTest and waits until the login activity finishes, so the
     * session is in place before any screen is built; the login activity is returned to serve as
     * the Context of later intents.
     */
    static Activity login(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        return login;
    }

    /** The laid-out row of a list whose text view id shows text, or null. */
    static View row(RecyclerView rv, int id, String text) {
        return TestSupport.row(rv, id, text);
    }

    @Test
    public void teacherRollsCallAndParentSeesIt() {
        Activity login = login("13800000002", "teacher123");
        // Class id "11" is passed through getStartIntent; the seeded class has the two pupils
        // named in the comment below.
        AttendanceTeacherHomeActivity home = Robolectric.buildActivity(AttendanceTeacherHomeActivity.class,
                AttendanceTeacherHomeActivity.getStartIntent(login, "11")).setup().get();
        TextView total = home.findViewById(R.id.tv_number_total);
        // The counters stay empty until the server answers, so the test waits for text before
        // comparing.
        waitFor(() -> total.getText().length() > 0);
        assertEquals("2", total.getText().toString()); // 大一班: 王小明, 李乐乐
        // No pupil has been checked in yet, so the actual count is 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_number_actual)).getText().toString());
        // Drops activities started earlier, so that getNextStartedActivity returns the roll call's
        // intent.
        app.clearNextStartedActivities();
        home.findViewById(R.id.view_menu_attendance_roll_call).performClick();
        Intent next = app.getNextStartedActivity();
        AttendanceRollCallActivity call = Robolectric.buildActivity(AttendanceRollCallActivity.class, next).setup().get();
        RecyclerView notIn = call.findViewById(R.id.xrv_not_check_in);
        // The pupil's row appears in the not-checked-in list only after the server's answer is
        // laid out.
        waitFor(() -> row(notIn, R.id.tv_name, "王小明") != null);
        call.findViewById(R.id.view_check_in).performClick();
        // With no pupil selected, check-in only shows this toast, which is checked by its exact
        // text.
        assertEquals("请至少选择一位学生", ShadowToast.getTextOfLatestToast());
        // Clicking the row selects that pupil for check-in.
        row(notIn, R.id.tv_name, "王小明").performClick();
        call.findViewById(R.id.view_check_in).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView in = call.findViewById(R.id.xrv_checked_in);
        // After the success toast the pupil must show up in the checked-in list, which proves that
        // the list was reloaded.
        waitFor(() -> row(in, R.id.tv_name, "王小明") != null);

        // Logging in as the parent replaces the teacher's session; the teacher's screens are not
        // used after this.
        login = login("13800000001", "parent123");
        // Student id "101" and the pupil's name; the day view should now hold the roll-call event
        // written above.
        AttendanceStudentActivity day = Robolectric.buildActivity(AttendanceStudentActivity.class,
                AttendanceStudentActivity.getStartIntent(login, "101", "王小明")).setup().get();
        RecyclerView events = day.findViewById(R.id.xrv);
        waitFor(() -> row(events, R.id.tv_check_name, "王小明") != null);
        View event = row(events, R.id.tv_check_name, "王小明");
        // The class name is shown in parentheses, and the event type label must be the roll
        // call's.
        assertEquals("(大一班)", ((TextView) event.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("点名", ((TextView) event.findViewById(R.id.tv_check_status_normal_type)).getText().toString());
        assertTrue(((TextView) day.findViewById(R.id.tv_shift)).getText().toString().startsWith("上午"));
    }

    /** Today the teacher missed the punch out: a repair with a reason makes it count as a repaired punch. */
    @Test
    public void teacherRepairsAMissedPunch() {
        Activity login = login("13800000002", "teacher123");
        AttendanceTeacherSelfActivity self = Robolectric.buildActivity(AttendanceTeacherSelfActivity.class,
                new Intent(login, AttendanceTeacherSelfActivity.class)).setup().get();
        RecyclerView events = self.findViewById(R.id.xrv);
        // The seeded day has one missed punch, shown in a row with an abnormal status that carries
        // the repair link.
        waitFor(() -> row(events, R.id.tv_check_status_abnormal, "缺卡") != null);
        assertEquals("1次", ((TextView) self.findViewById(R.id.tv_number_miss_check)).getText().toString());
        app.clearNextStartedActivities();
        // The repair link is looked up inside that row rather than in the activity, so it belongs
        // to the missed punch.
        row(events, R.id.tv_check_status_abnormal, "缺卡").findViewById(R.id.tv_repair).performClick();
        AttendanceRepairEditTeacherActivity repair = Robolectric.buildActivity(AttendanceRepairEditTeacherActivity.class, app.getNextStartedActivity()).setup().get();
        TextView when = repair.findViewById(R.id.tv_date_time);
        // The form loads the missed punch's time from the server; 11:30 is the seeded time.
        waitFor(() -> when.getText().toString().endsWith("11:30"));
        repair.findViewById(R.id.title_right).performClick();
        // Saving with an empty reason is refused with this toast.
        assertEquals("请填写缺卡原因", ShadowToast.getTextOfLatestToast());
        ((EditText) repair.findViewById(R.id.et_reason)).setText("外出家访");
        try { Thread.sleep(600); } catch (InterruptedException e) { throw new AssertionError(e); } // past the double-click guard
        repair.findViewById(R.id.title_right).performClick();
        // The second save goes through, and the form finishes once it succeeds.
        waitFor(repair::isFinishing);

        // A new activity is built so that the page loads again from the server, instead of relying
        // on the first one to refresh.
        self = Robolectric.buildActivity(AttendanceTeacherSelfActivity.class, new Intent(login, AttendanceTeacherSelfActivity.class)).setup().get();
        RecyclerView again = self.findViewById(R.id.xrv);
        waitFor(() -> row(again, R.id.tv_check_type, "补卡") != null);
        // The repaired punch is now listed with the repaired check type, and the missed count goes
        // from 1 to 0.
        assertEquals("0次", ((TextView) self.findViewById(R.id.tv_number_miss_check)).getText().toString());
    }

    /** The headmaster's staff page counts today's staff, and the month statistic lists each of them. */
    @Test
    public void headmasterSeesTheStaff() {
        Activity login = login("13800000003", "head123");
        AttendanceHeadMasterActivity head = Robolectric.buildActivity(AttendanceHeadMasterActivity.class,
                AttendanceHeadMasterActivity.getStartIntent(login, "11")).setup().get();
        ((androidx.viewpager.widget.ViewPager) head.findViewById(R.id.vp)).setCurrentItem(1);
        waitFor(() -> head.findViewById(R.id.tv_yd) != null && ((TextView) head.findViewById(R.id.tv_yd)).getText().length() > 0);
        assertEquals("2人", ((TextView) head.findViewById(R.id.tv_yd)).getText().toString()); // 张敏, 刘强
        assertEquals("1人", ((TextView) head.findViewById(R.id.tv_sd)).getText().toString());
        app.clearNextStartedActivities();
        head.findViewById(R.id.view_menu_month_statistic).performClick();
        // The month statistic is built from the intent that the menu click started on the cleared
        // queue.
        AttendanceMonthStatisticTeacherActivity month = Robolectric.buildActivity(AttendanceMonthStatisticTeacherActivity.class, app.getNextStartedActivity()).setup().get();
        RecyclerView list = month.findViewById(R.id.xrv);
        waitFor(() -> row(list, R.id.tv_name, "张敏") != null);
        // The count is read from the row found by name, so it belongs to that staff member
        // whatever the list order.
        assertEquals("1次", ((TextView) row(list, R.id.tv_name, "张敏").findViewById(R.id.tv_qk)).getText().toString());
    }

    /** From the teacher's home: the class statistic of the day and the class's month records. */
    @Test
    public void teacherSeesTheClassStatisticAndRecords() {
        Activity login = login("13800000002", "teacher123");
        AttendanceTeacherHomeActivity home = Robolectric.buildActivity(AttendanceTeacherHomeActivity.class,
                AttendanceTeacherHomeActivity.getStartIntent(login, "11")).setup().get();
        waitFor(() -> ((TextView) home.findViewById(R.id.tv_number_total)).getText().length() > 0);
        // Clears the login's intent, so the next one read is the statistic's.
        app.clearNextStartedActivities();
        home.findViewById(R.id.view_all_statistic).performClick();
        AttendanceClassStatisticActivity statistic = Robolectric.buildActivity(AttendanceClassStatisticActivity.class, app.getNextStartedActivity()).setup().get();
        RecyclerView classes = statistic.findViewById(R.id.xrv);
        waitFor(() -> row(classes, R.id.tv_class_name, "大一班") != null);
        // The seeded class shows a total of 2, the same as on the home screen.
        assertEquals("2", ((TextView) row(classes, R.id.tv_class_name, "大一班").findViewById(R.id.tv_number_total)).getText().toString());
        // The queue is not cleared again: the statistic's intent has already been taken, so the
        // next one is the records screen's.
        home.findViewById(R.id.view_menu_attendance_record).performClick();
        AttendanceRecordActivity records = Robolectric.buildActivity(AttendanceRecordActivity.class, app.getNextStartedActivity()).setup().get();
        RecyclerView students = records.findViewById(R.id.xrv);
        waitFor(() -> row(students, R.id.tv_name, "李乐乐") != null);
        // Once one pupil's row is laid out, the list has loaded, so the other is checked without
        // waiting.
        assertTrue(row(students, R.id.tv_name, "王小明") != null);
        assertEquals("大一班", ((TextView) records.findViewById(R.id.tv_class_name)).getText().toString());
    }
}

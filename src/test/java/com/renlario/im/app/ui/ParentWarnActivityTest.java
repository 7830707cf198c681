/*
 * Seeds the logged-in head teacher's local reminder table with four reminders and checks the
 * unread count that ParentWarnActivity puts in its title for each scope: everyone, one class, one
 * student. It also checks that a pull-down refresh brings the newest reminder from the test
 * backend into view. The warn helper writes rows straight into the FinalDb the app builds for the
 * current user. Each test therefore clears the ParentWarnVo rows first, so it starts from a known
 * table.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.StudentVo;
import com.torvalio.widget.XListView;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parents' reminders screen counts in its title the unread ones of whom it shows: all, a class's, a student's. */
@RunWith(RobolectricTestRunner.class)
public class ParentWarnActivityTest {

    /**
     * The creation time is built from the id, so ids must be single digits, and a larger id gives
     * a later time; id "0" is the oldest.
     */
    private static void warn(FinalDb db, String id, String classId, String studentId, String status) {
        ParentWarnVo w = new ParentWarnVo();
        w.setChargedId(id);
        w.setClassId(classId);
        w.setStudentId(studentId);
        w.setChargedStatus(status);
        w.setCreTime("2026-03-0" + id + " 08:30");
        db.save(w);
    }

    /** The title of the screen as go() opens it for a student or a class. */
    private static String title(StudentVo student, String clsId) {
        Activity host = OldScreens.open(Activity.class);
        // go builds the intent but does not show the screen, so the title is read from a second
        // activity opened with the intent the host started.
        ParentWarnActivity.go(host, student, clsId);
        return OldScreens.open(ParentWarnActivity.class, shadowOf(host).getNextStartedActivity()).getTxtTitle().getText().toString();
    }

    @Test
    public void titleCountsTheUnreadOnesOfWhomIsShown() {
        OldScreens.login("13800000003", "head123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FinalDb db = FinalFactory.createFinalDb(app, app.getUserInfoVo());
        db.deleteAll(ParentWarnVo.class);
        warn(db, "1", "11", "101", "UNREAD");
        warn(db, "2", "11", "102", "UNREAD");
        warn(db, "3", "11", "101", "READ");
        warn(db, "4", "12", "201", "UNREAD");
        // With no student and no class, every unread row counts: rows 1, 2 and 4 give 3; in class
        // 11 row 3 is read, leaving 2; student 101 keeps only row 1.
        assertEquals("家长叮嘱(3)", title(null, null));
        assertEquals("家长叮嘱(2)", title(null, "11"));
        StudentVo child = new StudentVo();
        child.setSid("101");
        child.setClsId("11");
        assertEquals("家长叮嘱(1)", title(child, null));
    }

    @Test
    public void pullingDownShowsTheNewestReminder() {
        OldScreens.login("13800000003", "head123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FinalDb db = FinalFactory.createFinalDb(app, app.getUserInfoVo());
        db.deleteAll(ParentWarnVo.class);
        warn(db, "0", "11", "102", "READ"); // kept, older than the stand-in's reminder of class 11
        Activity host = OldScreens.open(Activity.class);
        // Only a class is given here, so the reminders shown are those of class 11.
        ParentWarnActivity.go(host, null, "11");
        ParentWarnActivity screen = OldScreens.open(ParentWarnActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.lstvw_parent_warn);
        ((XListView.IXListViewListener) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onRefresh(); // pulled down
        // The refresh loads in the background, so this polls until the reminder's text appears
        // rather than reading the list at once.
        OldScreens.waitShows(screen, "午饭后请喂一包感冒冲剂");
    }
}

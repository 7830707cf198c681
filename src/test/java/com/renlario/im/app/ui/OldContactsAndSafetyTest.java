/*
 * Drives older screens for the roll book, safe school, teacher sign-in, contacts, new friends,
 * account activation, the class upload and menus under Robolectric. Three helpers serve all tests:
 * last reads the newest entry of a named collection in the backend store, started pops the next
 * Intent a screen launched, and db opens the local FinalDb of the user logged in at that moment.
 * Tests that put records into that local database remove them in finally blocks so later tests
 * start without them. The activation tests only start the server and log in no account.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.ui.teach.TeachUploadStuActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.FriendVo;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Older screens of the roll call book, safe school and teacher sign-in, contacts, new friends, account activation, the class upload and the menus. */
@RunWith(RobolectricTestRunner.class)
public class OldContactsAndSafetyTest {

    /**
     * Returns the last element of the named array, or null when the array is missing or empty, so
     * polls may call it before anything has been written.
     */
    private static JSONObject last(String name) {
        JSONArray a = server.BackendServer.db().getJSONArray(name);
        return a == null || a.isEmpty() ? null : a.getJSONObject(a.size() - 1);
    }

    private static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Opens the database of whichever user is logged in at call time, so it must run after login,
     * and after switching accounts it points at the new user's database.
     */
    private static FinalDb db() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        return FinalFactory.createFinalDb(app, app.getUserInfoVo());
    }

    @Test
    public void teacherSeesTheClassRollBook() {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        // The extra's key is the activity's own class name, which is how the screen looks up the
        // class.
        Activity a = open(SignHistoryActivty.class, new Intent().putExtra("SignHistoryActivty", cls));
        waitShows(a, "李乐乐");
        GridView seats = a.findViewById(R.id.grdvw_history_status);
        waitFor(() -> seats.getAdapter().getCount() == 10); // five weekdays a child of the class
    }

    @Test
    public void parentAndHeadmasterSeeTheSafeSchoolLists() {
        OldScreens.login("13800000001", "parent123");
        Activity menu = open(ParentsOrTeachersActivity.class);
        menu.findViewById(R.id.parents_item_safe).performClick();
        try {
            Activity safe = open(SafeSchoolActivity.class, started(menu));
            waitShows(safe, "王小明");
            // The shadow's performItemClick takes a list position, so position 1 skips the single
            // header row.
            shadowOf((ListView) safe.findViewById(R.id.class_moving_list)).performItemClick(1); // the first swipe (after the list's header)
            SafeSchoolDetailActivity d = open(SafeSchoolDetailActivity.class, started(safe));
            assertEquals("入园", ((TextView) d.findViewById(R.id.safe_tip)).getText().toString());
        } finally {
            db().deleteByWhere(NewNoticeVo.class, "type=28"); // the pulled swipes are kept in the user's database
        }
        // Logging in again switches accounts; for the headmaster the safe-school item is hidden
        // and sign-ins are checked on their own screen.
        OldScreens.login("13800000003", "head123");
        assertEquals(View.GONE, open(ParentsOrTeachersActivity.class).findViewById(R.id.parents_item_safe).getVisibility());
        try {
            Activity signIns = open(TeacherRegistrationActivity.class);
            waitShows(signIns, "张敏");
            // The headmaster's list must hold staff sign-ins but none of the child's swipes.
            assertFalse(OldScreens.shows(signIns.getWindow().getDecorView(), "王小明"));
        } finally {
            db().deleteByWhere(NewNoticeVo.class, "type=28");
        }
    }

    @Test
    public void pushedPickUpGoesToTheGrowthFile() {
        OldScreens.login("13800000001", "parent123");
        NotifiyVo n = new NotifiyVo();
        n.setType(28);
        n.setContent("{\"studentName\":\"王小红\",\"startdate\":\"2026-03-02 08:12\",\"pics\":[\"\"]}");
        // saveBindId stores the notice and sets its id on the object, so delete(n) in the finally
        // block can match the row.
        db().saveBindId(n);
        try {
            Activity a = open(SafeSchoolActivityNew.class);
            waitShows(a, "王小红");
            ListView list = a.findViewById(R.id.class_moving_list);
            // Sharing asks for confirmation through a PromptDialog, whose confirm button sends the
            // growth record.
            list.getAdapter().getView(0, null, list).findViewById(R.id.share_to_growth).performClick();
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
            // last() is checked twice because it stays null until the write lands.
            waitFor(() -> last("oldGrowths") != null && last("oldGrowths").getString("wkContent").contains("王小红"));
        } finally {
            db().delete(n);
        }
    }

    @Test
    public void pickUpRowOpensItsDetail() {
        OldScreens.login("13800000001", "parent123");
        NotifiyVo n = new NotifiyVo();
        n.setType(28);
        n.setContent("{\"studentName\":\"王小红\",\"startdate\":\"2026-03-02 08:12\",\"status\":\"已入园\",\"personHeat\":\"36.8\",\"pics\":[\"\"]}");
        db().saveBindId(n);
        try {
            Activity a = open(SafeSchoolActivityNew.class);
            waitShows(a, "王小红");
            shadowOf((ListView) a.findViewById(R.id.class_moving_list)).performItemClick(0);
            SafeSchoolDetailActivity d = open(SafeSchoolDetailActivity.class, started(a));
            assertEquals("已入园", ((TextView) d.findViewById(R.id.safe_tip)).getText().toString());
            // The temperature is shown behind a label prefix, so the whole text is compared.
            assertEquals("体温：36.8", ((TextView) d.findViewById(R.id.safe_temp)).getText().toString());
        } finally {
            db().delete(n);
        }
    }

    @Test
    public void staffContactsListTheSchoolsTeachers() {
        OldScreens.login("13800000001", "parent123");
        Activity a = open(TeacherContactsActivity.class);
        waitShows(a, "刘强");
        waitShows(a, "13800000002");
        ListView list = a.findViewById(R.id.friend_list);
        assertEquals(2, list.getAdapter().getCount());
        // Sorting is by pinyin, so the name starting with Liu comes before the one starting with
        // Zhang.
        assertEquals("刘强", OldScreens.text(list, 0, R.id.parents)); // in pinyin order: Liu before Zhang
    }

    @Test
    public void newFriendIsAgreedTo() {
        OldScreens.login("13800000002", "teacher123");
        FriendVo f = new FriendVo("1001", "", "小明妈妈", "添加", "我是小明妈妈", "UNREAD");
        // The request is saved locally as unread, which is what the new-friends screen lists.
        db().save(f);
        try {
            Activity a = open(NewFriendActivity.class);
            waitShows(a, "小明妈妈");
            ListView list = a.findViewById(R.id.lstvw_history);
            // Tapping the request opens a prompt; confirming sends the agreement, after which the
            // store's newest friend entry carries the requester's id.
            list.performItemClick(null, 0, 0);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
            waitFor(() -> last("oldFriends") != null && "1001".equals(last("oldFriends").getString("fuid")));
            waitShows(a, "已添加");
        } finally {
            db().delete(f);
        }
    }

    @Test
    public void accountIsActivatedWithTheTextedCode() {
        // Only the server is needed; activation works before any login.
        TestSupport.startServer();
        SmsActivityActivity a = open(SmsActivityActivity.class, new Intent().putExtra("username", "13800000009"));
        a.findViewById(R.id.check_button).performClick();
        waitShows(a, "赵小雨");
        a.findViewById(R.id.code_button).performClick();
        // The tip naming the number shows the code request reached the server.
        waitFor(() -> ((TextView) a.findViewById(R.id.tip)).getText().toString().contains("13800000009"));
        ((EditText) a.findViewById(R.id.code_edittext)).setText(server.BackendServer.db().getJSONObject("smsCodes").getString("13800000009"));
        ((EditText) a.findViewById(R.id.password_edittext)).setText("new123");
        ((EditText) a.findViewById(R.id.password2_edittext)).setText("new123");
        // The code typed just before was read from the server's store, so no text message is
        // needed.
        a.findViewById(R.id.activity_button).performClick();
        waitFor(a::isFinishing);
        // The new password goes back to the caller in the result Intent.
        assertEquals("new123", shadowOf(a).getResultIntent().getStringExtra("password"));
        assertEquals("1", server.BackendServer.db().getJSONArray("oldInactiveAccounts").getJSONObject(0).getString("activated"));
    }

    @Test
    public void activationRefusesKnownAndUnknownAccounts() {
        TestSupport.startServer();
        // Each pair holds an account and the toast expected for it: one already active, one never
        // registered.
        for (String[] c : new String[][] {{"13800000001", "亲,您的账号已激活,请直接登录"}, {"13900000000", "亲,您的账号未注册,请先注册"}}) {
            Activity a = open(SmsActivityActivity.class, new Intent().putExtra("username", c[0]));
            a.findViewById(R.id.check_button).performClick();
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // The check layout stays hidden when the account is refused.
            assertEquals(View.GONE, a.findViewById(R.id.check_layout).getVisibility());
        }
    }

    @Test
    public void teacherFindsProfessionalGrowthFirst() {
        OldScreens.login("13800000002", "teacher123");
        Activity find = open(FindActivity.class);
        waitShows(find, "专业成长");
        ((ListView) find.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertEquals(WebViewActivity.class.getName(), started(find).getComponent().getClassName());
    }

    @Test
    public void recordingIsUploadedForTheChosenChild() throws Exception {
        OldScreens.login("13800000002", "teacher123");
        // A three-byte temp file serves as the recording; deleteOnExit removes it when the JVM
        // ends.
        File rec = File.createTempFile("rec", ".amr");
        rec.deleteOnExit();
        Files.write(rec.toPath(), new byte[] {1, 2, 3});
        ArrayList<StudentVo> kids = new ArrayList<>();
        for (String[] s : new String[][] {{"101", "王小明"}, {"103", "李乐乐"}}) {
            StudentVo v = new StudentVo();
            v.setSid(s[0]);
            v.setStuName(s[1]);
            v.setClsId("11");
            v.setClsName("大一班");
            kids.add(v);
        }
        Bundle b = new Bundle();
        b.putString("paintName", "小星星");
        b.putString("paintType", "0");
        b.putString("videoType", "2");
        b.putString("upload", "0");
        b.putString("recordFilepath", rec.getPath());
        b.putSerializable("studentVoList", kids);
        Activity a = open(TeachUploadStuActivity.class, new Intent().putExtras(b));
        waitShows(a, "李乐乐(大一班)");
        ((RadioGroup) a.findViewById(R.id.radiogroup)).check(1);
        a.findViewById(R.id.classCheckBox).performClick();
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        JSONObject kept = last("ownPaints");
        assertEquals("小星星|103|11", kept.getString("paintName") + "|" + kept.getString("stuId") + "|" + kept.getString("classId"));
        // The paint's video URL must equal the URL the upload stored, which links the file upload
        // to the paint record.
        assertEquals(last("oldUploads").getString("photoUrl"), kept.getString("videoUrl"));
    }

    @Test
    public void menusOpenTheirScreens() {
        OldScreens.login("13800000001", "parent123");
        InfomationVo unread = new InfomationVo();
        unread.setTypeId(48);
        // A locally saved information record of type 48 is what makes the garden show its badge.
        db().saveBindId(unread);
        try {
            Activity garden = open(HappyGardenActivity.class);
            assertEquals(View.VISIBLE, garden.findViewById(R.id.competition_subscript).getVisibility());
            garden.findViewById(R.id.happy_item_play).performClick();
            Activity find = open(FindActivity.class, started(garden));
            ListView rows = find.findViewById(R.id.listView);
            waitShows(find, "点点日报");
            // Position 1 of the find list opens WonderfulMomentsActivity here, while for the
            // teacher account it opens a web page.
            rows.performItemClick(null, 1, 0);
            assertEquals(WonderfulMomentsActivity.class.getName(), started(find).getComponent().getClassName());
        } finally {
            db().delete(unread);
        }
        Activity contacts = open(ContactActivity.class);
        contacts.findViewById(R.id.contact_item_class).performClick();
        assertEquals(ClassContactActivity.class.getName(), started(contacts).getComponent().getClassName());
        MyClass home = open(MyClass.class);
        // The home screen is ready once its root holds two children.
        waitFor(() -> ((android.view.ViewGroup) home.findViewById(R.id.root)).getChildCount() == 2);
        // The tap and the check are polled together because the title opens nothing until the
        // pictures are loaded; each try pops whatever Intent was started.
        waitFor(() -> { // the school's page, once its pictures are loaded
            home.getViewTitle().performClick();
            Intent web = started(home);
            // The school's page is recognized by the URL ending in its school id and by the school
            // name as title.
            return web != null && web.getStringExtra("EXTRA_DATA_URL").endsWith("schoolId=1") && "阳光幼儿园".equals(web.getStringExtra("EXTRA_DATA_TITLE"));
        });
    }
}

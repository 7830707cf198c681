/*
 * Covers home detail screens that are only reached from other screens, signing in first as the
 * seeded parent, teacher or headmaster. Each test logs in through the login screen, then builds
 * the next screen from an intent, either made by hand or taken from the queue an earlier click
 * filled. Checks go to both the views and the backend's JSON store. A recursive search by text,
 * which forces RecyclerViews to lay out, lets tests find and click rows that would otherwise never
 * be created.
 */
package com.renlario.im.ui.home;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.home.attendancenew.headmaster.teacher.AttendanceMonthStatisticTeacherActivity;
import com.renlario.im.ui.home.attendancenew.headmaster.teacher.AttendanceTeacherOtherActivity;
import com.renlario.im.ui.home.classhow.AddPhotoActivity;
import com.renlario.im.ui.home.classhow.ClasshowListActivity;
import com.renlario.im.ui.home.classhow.GalleryActivity;
import com.renlario.im.ui.home.classhow.GalleryInfoActivity;
import com.renlario.im.ui.home.registration.RegistrationDetailActivity;
import com.renlario.im.vo.home.registration.SigninVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screens behind others: hosted articles, another teacher's attendance, an album's details, a sign-in's details. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailScreensTest {
    /**
     * Shadow of the application, whose queue of started activities is cleared after each login.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Logs in and waits for the login screen to finish. It then clears the queue so the login's
     * own start of the main screen is not mistaken for one a test caused. The finished login
     * activity is returned for use as a Context in intents.
     */
    private Activity login(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        app.clearNextStartedActivities();
        return login;
    }

    /** The laid-out view under root (a dialog's or a list's) whose text is text, or null. */
    private static View find(View root, String text) {
        // Matches only the whole text and returns the first match in depth-first order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            if (root instanceof RecyclerView) {
                // A RecyclerView creates no child rows until it is measured and laid out, so each
                // one met is forced to 480 by 4000 pixels. Rows below that height are still not
                // created. The layout is redone on every call, so repeated waits see rows bound to
                // fresh data.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 4000);
            }
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The parent's 云主持 (entrance 9) lists the school's articles six at a time; a tap opens one and reports it read. */
    @Test
    public void hostedArticlesLoadByPagesAndOpen() {
        Activity login = login("13800000001", "parent123");
        // clsId 11 and schId 1 pick the seeded class and school whose articles are listed.
        HostListActivity host = Robolectric.buildActivity(HostListActivity.class,
                new Intent(login, HostListActivity.class).putExtra("clsId", "11").putExtra("schId", "1")).setup().get();
        ListView lv = host.findViewById(R.id.listView);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        // The first page holds 6 of the 7 seeded articles.
        waitFor(() -> adapter.getWrappedAdapter().getCount() == 6);
        ((com.torvalio.widget.XListView) lv).startLoadMore();
        // startLoadMore triggers the list's load-more, which brings the seventh article, so the
        // count reaches 7.
        waitFor(() -> adapter.getWrappedAdapter().getCount() == 7);
        View row = adapter.getWrappedAdapter().getView(6, null, lv);
        assertEquals("新学期入园指南", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row = adapter.getWrappedAdapter().getView(0, null, lv);
        // Clicking the first row's layout starts the web screen with that article's title and page
        // address, and reports the read to the backend.
        row.findViewById(R.id.detaillayout).performClick();
        Intent web = app.getNextStartedActivity();
        assertEquals(TXWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("春季运动会精彩回顾", web.getStringExtra("title"));
        assertEquals("https://www.school-portal.example/SchoolPage/msg/701.html", web.getStringExtra("url"));
        waitFor(() -> server.BackendServer.db().getJSONArray("schoolMsgs").getJSONObject(0).getJSONArray("reads") != null
                && !server.BackendServer.db().getJSONArray("schoolMsgs").getJSONObject(0).getJSONArray("reads").isEmpty()); // made, then filled
        // The first recorded reader must be the parent's id 1001.
        assertEquals("1001", server.BackendServer.db().getJSONArray("schoolMsgs").getJSONObject(0).getJSONArray("reads").getString(0));
    }

    /** The headmaster opens a teacher from the month statistic: her day's punches, with no repair offered to another. */
    @Test
    public void headmasterSeesATeachersDay() {
        login("13800000003", "head123");
        AttendanceMonthStatisticTeacherActivity month = Robolectric.buildActivity(AttendanceMonthStatisticTeacherActivity.class,
                AttendanceMonthStatisticTeacherActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = month.findViewById(R.id.xrv);
        // find lays the list out on every call, so the wait repeats until the named teacher's row
        // has been bound.
        waitFor(() -> find(list, "张敏") != null);
        View name = find(list, "张敏");
        while (name.getParent() != list) name = (View) name.getParent();
        name.performClick();
        // The row click is queued on the month screen's shadow, so the intent is read from there.
        Intent intent = shadowOf(month).getNextStartedActivity();
        AttendanceTeacherOtherActivity other = Robolectric.buildActivity(AttendanceTeacherOtherActivity.class, intent).setup().get();
        assertEquals("张敏", ((TextView) other.findViewById(R.id.title)).getText().toString());
        RecyclerView events = other.findViewById(R.id.xrv);
        waitFor(() -> find(events, "缺卡") != null);
        View missed = find(events, "缺卡");
        while (missed.getParent() != events) missed = (View) missed.getParent();
        // The row holding the missed-punch label must hide its repair action, since the day
        // belongs to another teacher.
        assertEquals(View.GONE, missed.findViewById(R.id.tv_repair).getVisibility());
        assertNotNull(find(events, "07:55"));
        // A punch time and a shift label that begins with the morning marker must also be shown.
        assertTrue(((TextView) other.findViewById(R.id.tv_shift)).getText().toString().startsWith("上午"));
    }

    /** A teacher of one class creates an album from the class show: a name is needed, then photos are asked for. */
    @Test
    public void teacherCreatesAnAlbum() {
        Activity login = login("13800000002", "teacher123");
        // The album list gets the teacher's classes from the logged-in user. The cast to
        // Serializable lets putExtra take the List.
        ClasshowListActivity albums = Robolectric.buildActivity(ClasshowListActivity.class, new Intent(login, ClasshowListActivity.class)
                .putExtra("classVoList", (java.io.Serializable) ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList())).setup().get();
        albums.findViewById(R.id.title_right).performClick();
        GalleryInfoActivity info = Robolectric.buildActivity(GalleryInfoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        // With a teacher of one class, the class checkbox row stays GONE.
        assertEquals(View.GONE, info.findViewById(R.id.cbs_class_info).getVisibility());
        info.findViewById(R.id.tv_edit_gallery).performClick();
        // Saving without a name is refused on the client, so the toast is checked at once.
        assertEquals("相册名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_gallery_name)).setText("秋游");
        ((EditText) info.findViewById(R.id.et_gallery_intro)).setText("去植物园");
        // rb_1 is the option that must be stored as publicState "1" below.
        info.findViewById(R.id.rb_1).performClick();
        info.findViewById(R.id.tv_edit_gallery).performClick();
        // Creating the album is asynchronous, so the test waits until the photo-adding screen is
        // queued.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent add = shadowOf(info).getNextStartedActivity();
        assertEquals(AddPhotoActivity.class.getName(), add.getComponent().getClassName());
        // The new album is at index 1, after the seeded one. Its id must match the one given to
        // the photo screen, and its class list must hold only the teacher's class 11.
        JSONObject kept = server.BackendServer.db().getJSONArray("albums").getJSONObject(1);
        assertEquals(kept.getString("albumId"), add.getStringExtra("albumId"));
        assertEquals("秋游", kept.getString("albumName"));
        assertEquals("1", kept.getString("publicState"));
        assertEquals("[\"11\"]", kept.getJSONArray("classIds").toJSONString());
    }

    /** The headmaster signs in, opens 六一儿童节's page and taps 编辑相册; the album's edit screen it asks for. */
    private Intent headmasterEditsAlbumOne() {
        Activity login = login("13800000003", "head123");
        // Opens album "1" through the gallery's factory. Waiting for the title lets the album's
        // data arrive before the menu is used.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, GalleryActivity.getStartIntent(login, false, "1")).setup().get();
        waitFor(() -> "六一儿童节".equals(((TextView) gallery.findViewById(R.id.title)).getText().toString()));
        gallery.findViewById(R.id.title_right).performClick();
        // The title's right button opens a dialog, and the edit entry is found by its text in the
        // dialog's decor view.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑相册").performClick();
        // Returns the edit intent without building the screen, so callers can build it more than
        // once.
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** The headmaster edits an album of 大一班 from its page: its class is checked, and moving it to 中一班 keeps only that class. */
    @Test
    public void headmasterMovesAnAlbumToAnotherClass() {
        Intent edit = headmasterEditsAlbumOne();
        GalleryInfoActivity same = Robolectric.buildActivity(GalleryInfoActivity.class, edit).setup().get();
        // The first instance is opened and closed with nothing edited.
        same.findViewById(R.id.title_right).performClick(); // nothing changed: it just closes
        assertTrue(same.isFinishing());
        // A second instance built from the same intent shows the album's real edit state.
        GalleryInfoActivity info = Robolectric.buildActivity(GalleryInfoActivity.class, edit).setup().get();
        // In edit mode the bottom button offers deleting instead of creating.
        assertEquals("删除相册", ((TextView) info.findViewById(R.id.tv_edit_gallery)).getText().toString());
        LinearLayout boxes = info.findViewById(R.id.cbs_class_info);
        // find walks the checkbox row. The cast holds because CheckBox is a TextView.
        CheckBox big = (CheckBox) find(boxes, "大一班"), middle = (CheckBox) find(boxes, "中一班");
        assertTrue(big.isChecked());
        assertFalse(middle.isChecked());
        middle.performClick();
        // The middle class is checked first and the original unchecked second. After the save,
        // album 0's stored classIds must hold only 12.
        big.performClick();
        info.findViewById(R.id.title_right).performClick();
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Album 0 in the store is the one the gallery opened as "1", and its class list must have
        // been replaced, not extended.
        assertEquals("[\"12\"]", server.BackendServer.db().getJSONArray("albums").getJSONObject(0).getJSONArray("classIds").toJSONString());
    }

    /** The headmaster changes only an album's introduction: it is saved. */
    @Test
    public void headmasterChangesAnAlbumsIntroduction() {
        GalleryInfoActivity info = Robolectric.buildActivity(GalleryInfoActivity.class, headmasterEditsAlbumOne()).setup().get();
        EditText intro = info.findViewById(R.id.et_gallery_intro);
        // The seeded introduction shows first, which proves the edit screen loaded the album's
        // data.
        assertEquals("大一班的节日表演", intro.getText().toString());
        intro.setText("大一班的节日合唱");
        info.findViewById(R.id.title_right).performClick();
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Only the introduction changed, yet the save still goes through and is stored.
        assertEquals("大一班的节日合唱", server.BackendServer.db().getJSONArray("albums").getJSONObject(0).getString("albumIntro"));
    }

    /** A sign-in's details: its status, temperature and pictures; a picture opens the viewer with all of them. */
    @Test
    public void signInDetailShowsItsPictures() {
        Activity login = login("13800000001", "parent123");
        SigninVo vo = new SigninVo();
        vo.setStatus("已安全到校");
        vo.setPersonHeat("36.5");
        // The pictures are a JSON array string with an empty entry in the middle.
        vo.setPics("[\"http://www.fileserver.example:9999/FileServer/upload/a.jpg\",\"\",\"http://www.fileserver.example:9999/FileServer/upload/b.jpg\"]");
        RegistrationDetailActivity detail = Robolectric.buildActivity(RegistrationDetailActivity.class,
                new Intent(login, RegistrationDetailActivity.class).putExtra("data", vo)).setup().get();
        assertEquals("报平安", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("已安全到校", ((TextView) detail.findViewById(R.id.safe_tip)).getText().toString());
        assertEquals("体温：36.5", ((TextView) detail.findViewById(R.id.safe_temp)).getText().toString());
        LinearLayout pics = detail.findViewById(R.id.liner);
        // Only two image views are added, because the empty entry gets none.
        assertEquals(2, pics.getChildCount());
        ((ImageView) pics.getChildAt(1)).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the second picture opens the viewer, and the list passed holds all 3 entries,
        // the empty one included.
        assertEquals(3, ((java.util.List<?>) viewer.getSerializableExtra("list")).size());
    }

    /** A sign-in without pictures opens with its status and no picture. */
    @Test
    public void signInDetailWithoutPictures() {
        Activity login = login("13800000001", "parent123");
        SigninVo vo = new SigninVo();
        // Only the status is set, with temperature and pictures left unset, and the screen must
        // still open.
        vo.setStatus("已安全到校");
        RegistrationDetailActivity detail = Robolectric.buildActivity(RegistrationDetailActivity.class,
                new Intent(login, RegistrationDetailActivity.class).putExtra("data", vo)).setup().get();
        assertEquals("已安全到校", ((TextView) detail.findViewById(R.id.safe_tip)).getText().toString());
        // Having no pictures leaves the picture row empty rather than failing.
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.liner)).getChildCount());
    }
}

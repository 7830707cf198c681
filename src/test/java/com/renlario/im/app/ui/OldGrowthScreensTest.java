/*
 * Robolectric tests that drive the older growth-record screens as a user would. Each test logs a
 * user in through OldScreens, opens activities with hand-built intents, clicks views, answers
 * dialogs and activity results itself, and waits with waitFor until the rows on screen or the
 * backend store from server.BackendServer.db() change. started takes and checks the intent a click
 * launched, so a test opens the very screen that click started. post plays the add-photo screen
 * for a caller and then hands the caller RESULT_OK. Row texts are compared as one joined string
 * through OldScreens.texts, so their order is checked too, and the store keeps its rows across
 * logins within a test.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.StudentVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Growth records: a parent's children and a child's growth file (an entry added shows in it, entries deleted leave it), a class record reposted to the circle, a class's records and an activity's moments with their comments, who viewed a class record, the growth history and photos by time range. */
@RunWith(RobolectricTestRunner.class)
public class OldGrowthScreensTest {

    /**
     * Pops the next intent the given activity started from its Robolectric shadow queue and checks
     * that it targets screen. Each call consumes one intent, so a second call for the same click
     * finds nothing. If nothing was started, the null intent makes the assertion line throw rather
     * than fail cleanly.
     */
    private static Intent started(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The student whose seeded records these tests read: sid 101 in class 11 of school 1. The same
     * sid goes to OldScreens.grow elsewhere, so entries made there land in this child's file.
     */
    private static StudentVo child() {
        StudentVo s = new StudentVo();
        s.setSid("101");
        s.setStuName("王小明");
        s.setClsId("11");
        s.setSchoolId("1");
        return s;
    }

    /** Writes a text with photos (files made here under the names given) on the add screen that a caller started, and hands the caller its result. */
    private static void post(Activity caller, String text, String... photos) throws Exception {
        // The caller must already have started the add screen, through a title click, before post
        // runs, because started takes exactly that pending intent.
        Intent add = started(caller, AddMultiplePhotoActivity.class);
        AddMultiplePhotoActivity a = open(AddMultiplePhotoActivity.class, add);
        ((EditText) a.findViewById(R.id.content)).setText(text);
        // Each name becomes a real 8x8 JPEG in the app's cache directory, so every PhotoInfo
        // handed back points at a file the upload can read.
        ArrayList<PhotoInfo> picked = new ArrayList<>();
        for (String name : photos) {
            File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
            PhotoInfo photo = new PhotoInfo();
            photo.setPath_absolute(jpg.getPath());
            picked.add(photo);
        }
        // Tapping the add-image view asks for pictures; for most callers a choice dialog comes
        // first, handled on the next line.
        a.findViewById(R.id.addimageView).performClick();
        if (!"61".equals(add.getStringExtra("tag"))) ((DialogImageSelect) ShadowDialog.getLatestDialog()).getBtnLocalImage().performClick(); // camera or album first, but for an activity's moments
        // The picker the add screen launched is answered directly with the prepared list under
        // "ImageList", so no gallery screen ever runs.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ImageList", picked));
        // The title's right button sends the post; it is complete only once the add screen
        // finishes itself.
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        // Robolectric does not pass one built activity's finish result to another, so the caller
        // gets RESULT_OK by hand. The data is null, so the caller can react only to the result
        // code.
        shadowOf(caller).receiveResult(add, Activity.RESULT_OK, null);
    }

    @Test
    public void parentPicksAChildAndSeesItsGrowthFile() throws Exception {
        OldScreens.login("13800000001", "parent123");
        // "data" picks where a tapped child leads: 1 here reaches the growth file, while 2
        // elsewhere reaches the class records.
        ChildrenListActivity c = open(ChildrenListActivity.class, new Intent().putExtra("data", 1));
        GridView grid = c.findViewById(R.id.gridView);
        // The grid fills from the logged-in parent's two children, possibly after a load, hence
        // the wait.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // getView builds a fresh row for position 0; clicking its image is what starts the growth
        // file.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        GrowthFileActivity2 g = open(GrowthFileActivity2.class, started(c, GrowthFileActivity2.class));
        waitShows(g, "今天学会了系鞋带");
        g.findViewById(R.id.avatar_iv).performClick(); // the child's avatar opens its details
        started(g, ChildInfoActivity.class);
        // This title button starts the add screen that post then takes over.
        g.findViewById(R.id.view_title_img_right_2).performClick();
        post(g, "会自己穿袜子了", "socks");
        ListView rows = g.findViewById(R.id.listView);
        waitFor(() -> OldScreens.texts(rows, R.id.content).startsWith("会自己穿袜子了|")); // the file reloaded, as the user sees before adding again
        g.findViewById(R.id.view_title_img_right_2).performClick();
        post(g, "会自己叠被子了", "quilt");
        waitFor(() -> "会自己叠被子了|会自己穿袜子了|今天学会了系鞋带|".equals(OldScreens.texts(rows, R.id.content))); // newest first
        // Measuring and laying out at 1080x1920 makes the ListView create its child views. Without
        // a layout, getChildCount stays zero and the check below could not see any row.
        View screen = g.getWindow().getDecorView(); // on a phone's screen the list shows, its newest entry first
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // The child at index getHeaderViewsCount() is the first real row on screen, below any
        // header views.
        assertTrue(rows.getChildCount() > rows.getHeaderViewsCount() && OldScreens.shows(rows.getChildAt(rows.getHeaderViewsCount()), "会自己叠被子了"));
        // The search screen gets the child and a keyword under "data"; only the seeded entry
        // holding that keyword must show.
        waitShows(open(GrowthFileSearchActivity.class, new Intent().putExtra("tag", "1").putExtra("studentVo", child()).putExtra("data", "鞋带")), "今天学会了系鞋带");
        waitShows(open(GrowthFileActivityNew.class, new Intent().putExtra("tag", "1").putExtra("studentVo", child())), "自己系了两个蝴蝶结");
    }

    /** Two entries of the child's growth file deleted, the older first: the reopened file lists neither. */
    @Test
    public void parentDeletesEntriesOfTheGrowthFile() {
        OldScreens.login("13800000001", "parent123");
        // Two type "0" entries for user 1001 and child 101; with the seeded entry, the file then
        // lists three, newest first.
        OldScreens.grow("1001", "101", "0", "会自己刷牙");
        OldScreens.grow("1001", "101", "0", "会自己洗脸");
        Intent file = new Intent().putExtra("tag", "1").putExtra("studentVo", child());
        ListView rows = open(GrowthFileActivity2.class, file).findViewById(R.id.listView);
        waitFor(() -> "会自己洗脸|会自己刷牙|今天学会了系鞋带|".equals(OldScreens.texts(rows, R.id.content)));
        // Positions are counted after the headers. Row 1, the older added entry, goes first, so
        // row 0 still names the newest one whether or not the list has already shrunk.
        for (int row : new int[] {1, 0}) {
            rows.getAdapter().getView(rows.getHeaderViewsCount() + row, null, rows).findViewById(R.id.delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The two grown entries are all that oldGrowths holds here, so an empty array means both
        // deletes reached the store; the seeded entry still shows below, so it is kept elsewhere.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths").isEmpty());
        // Reopening with the same intent builds a fresh screen from the store instead of reusing
        // the old adapter.
        ListView reopened = open(GrowthFileActivity2.class, file).findViewById(R.id.listView);
        waitFor(() -> "今天学会了系鞋带|".equals(OldScreens.texts(reopened, R.id.content)));
    }

    /** The growth file's first page holds a work (not an entry, so not listed); an entry deleted, the next page shows each remaining entry once. */
    @Test
    public void parentDeletesAnEntryAndLoadsMoreOfTheGrowthFile() {
        OldScreens.login("13800000001", "parent123");
        OldScreens.grow("1001", "101", "0", "会自己刷牙");
        OldScreens.grow("1001", "101", "0", "会自己洗脸");
        OldScreens.grow("1001", "101", "0", "会自己穿鞋");
        // Type "2" adds a work rather than an entry; it takes a place on the first page but is not
        // listed.
        OldScreens.grow("1001", "101", "2", "春天的画");
        GrowthFileActivity2 g = open(GrowthFileActivity2.class, new Intent().putExtra("tag", "1").putExtra("studentVo", child()));
        ListView rows = g.findViewById(R.id.listView);
        // Three entries show here, newest first, and the work is absent.
        waitFor(() -> "会自己穿鞋|会自己洗脸|会自己刷牙|".equals(OldScreens.texts(rows, R.id.content)));
        // Deletes the middle row, the second of the three entries shown.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four grown rows minus the deleted one leave three in oldGrowths.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths").size() == 3);
        // Calls the list's load-more callback directly. The next page must follow on after the
        // delete without skipping or repeating a row, and the assertion below pins exactly three
        // rows, each once.
        g.onLoadMore();
        waitFor(() -> OldScreens.texts(rows, R.id.content).endsWith("今天学会了系鞋带|"));
        assertEquals("会自己穿鞋|会自己刷牙|今天学会了系鞋带|", OldScreens.texts(rows, R.id.content));
    }

    /** A class record reposted by its teacher with her words: the repost heads the parent-child circle. */
    @Test
    public void teacherRepostsAClassRecordToTheCircle() {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        cls.setSchoolId("1");
        // The class is given through "classVo" with its class and school ids; the screen loads
        // that class's records.
        ClassGrowthRecordActivity a = open(ClassGrowthRecordActivity.class, new Intent().putExtra("classVo", cls));
        waitShows(a, "张老师"); // the record with its writer
        ListView rows = a.findViewById(R.id.listView);
        // Tapping the share view of the first row opens a choice dialog.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.share).performClick();
        ((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(0).performClick(); // 转载到动态
        // Picking the first choice replaces the latest dialog with the words dialog, cast here to
        // fill in the text.
        ClassGrowthShareInfo words = (ClassGrowthShareInfo) ShadowDialog.getLatestDialog();
        words.getTextShare().setText("看我们种的向日葵");
        words.getBtnShare().performClick();
        // The store call has returned once this toast shows, so the circle read next already holds
        // the repost.
        waitFor(() -> "转载成功!".equals(ShadowToast.getTextOfLatestToast()));
        CircleActivity circle = open(CircleActivity.class);
        ListView posts = circle.findViewById(R.id.listView);
        // The circle then lists three rows, the repost among them.
        waitFor(() -> OldScreens.rows(posts) == 3);
        // Position 0 is the newest post, so the repost must head the list with the words typed.
        assertEquals("看我们种的向日葵", OldScreens.text(posts, 0, R.id.content));
        assertEquals("张老师", OldScreens.text(posts, 0, R.id.name)); // under its writer's name
        View screen = circle.getWindow().getDecorView(); // on a phone's screen the repost shows first
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(posts.getChildCount() > posts.getHeaderViewsCount() && OldScreens.shows(posts.getChildAt(posts.getHeaderViewsCount()), "看我们种的向日葵"));
    }

    @Test
    public void childrenAreFetchedWhenNoneAreKnown() {
        OldScreens.login("13800000001", "parent123");
        ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().setStudentList(null);
        GridView grid = open(ChildrenListActivity.class, new Intent().putExtra("data", 3)).findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The teacher login replaces the user. With no children for this user, the list screen
        // shows a toast and finishes itself, which the next two lines check.
        OldScreens.login("13800000002", "teacher123");
        ChildrenListActivity t = open(ChildrenListActivity.class, new Intent().putExtra("data", 1));
        waitFor(t::isFinishing);
        assertEquals("无孩子信息", ShadowToast.getTextOfLatestToast());
    }

    /** The class's records with their comments; a comment of the parent's own, tapped and deleted, is gone from the reopened records. */
    @Test
    public void parentSeesTheChildsClassRecordsAndDeletesAComment() {
        OldScreens.login("13800000001", "parent123");
        // With "data" 2, a tapped child leads to the class's records instead of the growth file.
        ChildrenListActivity c = open(ChildrenListActivity.class, new Intent().putExtra("data", 2));
        GridView grid = c.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        Intent records = started(c, ClassGrowthRecordActivity.class);
        ClassGrowthRecordActivity a = open(ClassGrowthRecordActivity.class, records);
        waitShows(a, "大一班今天学种花");
        waitShows(a, "孩子们真棒");
        ListView rows = a.findViewById(R.id.listView);
        // The first row's addcontent view opens a popup window, whose comment entry reveals the
        // input field.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.addcontent).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_linearlayout).performClick();
        ((EditText) a.findViewById(R.id.album_comment_content_et)).setText("明天我们也种");
        a.findViewById(R.id.album_comment_send_btn).performClick();
        waitShows(a, "明天我们也种");
        // Counted after the new comment is stored, so exactly one fewer means the delete removed
        // one comment.
        int kept = server.BackendServer.db().getJSONArray("oldComments").size();
        // The first row's comment list; position 0 holds the seeded comment, which the parent
        // wrote.
        ListView comments = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.comcontents_list);
        View own = comments.getAdapter().getView(0, null, comments);
        assertEquals("孩子们真棒", ((TextView) own.findViewById(R.id.comcontent_text)).getText().toString());
        // Tapping the comment's line asks for confirmation in an AlertDialog, accepted on the next
        // line.
        own.findViewById(R.id.comcontent_line).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.BackendServer.db().getJSONArray("oldComments").size() == kept - 1);
        // Reopened with the same intent, the records reload from the store, showing the new
        // comment and not the deleted one.
        ClassGrowthRecordActivity again = open(ClassGrowthRecordActivity.class, records);
        waitShows(again, "明天我们也种");
        assertFalse(OldScreens.shows(again.getWindow().getDecorView(), "孩子们真棒"));
    }

    @Test
    public void teacherSeesTheClassRecordsAndComments() {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        cls.setClsName("大一班");
        cls.setSchoolId("1");
        ClassGrowthRecordActivity a = open(ClassGrowthRecordActivity.class, new Intent().putExtra("classVo", cls));
        waitShows(a, "大一班今天学种花");
        waitShows(a, "张老师");
        waitShows(open(ClassGrowthRecordSearchActivity.class, new Intent().putExtra("classVo", cls).putExtra("data", "种花")), "大一班今天学种花");

        // With tag "2" plus class, uid and creater, this screen lists one user's records in a
        // class, here the teacher's own.
        GrowthFileActivityNew n = open(GrowthFileActivityNew.class, new Intent().putExtra("tag", "2").putExtra("clsId", "11").putExtra("uid", "2001")
                .putExtra("creater", "2001").putExtra("nickname", "张老师"));
        ListView list = n.findViewById(R.id.listView);
        assertEquals(1, OldScreens.rows(list));
        // Tapping the row's linearlayout starts the record's detail screen.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.linearlayout).performClick();
        RecordDetailActivity d = open(RecordDetailActivity.class, started(n, RecordDetailActivity.class));
        waitShows(d, "孩子们真棒");
        ((EditText) d.findViewById(R.id.album_comment_content_et)).setText("明天继续浇水");
        d.findViewById(R.id.album_comment_send_btn).performClick();
        waitShows(d, "明天继续浇水");
        JSONArray kept = server.BackendServer.db().getJSONArray("oldComments");
        JSONObject last = kept.getJSONObject(kept.size() - 1);
        // The last stored comment's resId and text are joined into one string, so a single
        // assertEquals checks that the comment went to this record and carries the words sent.
        assertEquals("7101 明天继续浇水", last.getString("resId") + " " + last.getString("comContents"));
    }

    /** Opens the class records with the intent its caller gives this user, taps the record's text and waits until the stand-in keeps the view; then logs the next user in (the store kept). */
    private static void readRecord(Intent intent, String nextPhone, String nextPassword) {
        ClassGrowthRecordActivity a = open(ClassGrowthRecordActivity.class, intent);
        ListView rows = a.findViewById(R.id.listView);
        waitFor(() -> "大一班今天学种花|".equals(OldScreens.texts(rows, R.id.content)));
        // oldBrowses may not exist before the first view is stored, so a missing array counts as
        // zero.
        int before = server.BackendServer.db().getJSONArray("oldBrowses") == null ? 0 : server.BackendServer.db().getJSONArray("oldBrowses").size();
        // Tapping the record's text starts ContentDetailActivity; that is what makes the screen
        // store a view.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.content).performClick();
        started(a, ContentDetailActivity.class);
        // Waits until the store holds more views than before, so this user's view is counted
        // before the login changes.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldBrowses") != null && server.BackendServer.db().getJSONArray("oldBrowses").size() > before);
        // The next user logs in, and the wait holds until the application's user info carries that
        // phone, so the next read counts under that user.
        LoginActivityTest.login(nextPhone, nextPassword);
        waitFor(() -> nextPhone.equals(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getPhone()));
    }

    @Test
    public void teacherSeesWhoViewedAClassRecord() {
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        cls.setClsName("大一班");
        cls.setSchoolId("1");
        OldScreens.login("13800000001", "parent123");
        readRecord(new Intent().putExtra("studentVo", child()), "13800000003", "head123"); // a parent, then the headmaster, read the teacher's record
        // The headmaster reaches the same class's records through classVo, and then the teacher
        // logs in.
        readRecord(new Intent().putExtra("classVo", cls), "13800000002", "teacher123");
        ClassGrowthRecordActivity a = open(ClassGrowthRecordActivity.class, new Intent().putExtra("classVo", cls));
        ListView rows = a.findViewById(R.id.listView);
        // Two views are shown, one for each reader, joined as one row text.
        waitFor(() -> "浏览2次|".equals(OldScreens.texts(rows, R.id.browsecount)));
        waitShows(a, "孩子们真棒"); // the row's comments in: their reply closes the wait dialog that the viewers' list needs
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.browsecount).performClick();
        // The viewers' screen is started only after the wait dialog closes, so the test waits for
        // a pending intent before taking it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        BrowseActivity b = open(BrowseActivity.class, started(a, BrowseActivity.class));
        assertEquals("刘园长|小明妈妈|", OldScreens.texts(b.findViewById(R.id.listView), R.id.name)); // latest first
    }

    @Test
    public void parentSeesAnActivitysMomentsAndAPostsComments() {
        OldScreens.login("13800000001", "parent123");
        ActivityVo act = new ActivityVo();
        act.setActivityId("701");
        act.setName("亲子运动会");
        ClassGrowthRecordDetailActivity a = open(ClassGrowthRecordDetailActivity.class, new Intent().putExtra("activityVo", act));
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, OldScreens.rows(list));
        waitShows(a, "运动会跑得真快");
        // Position 1 is passed as both position and id; the screen starts the moment's detail from
        // that item click.
        list.performItemClick(null, 1, 1);
        waitShows(open(NewRecordDetailActivity.class, started(a, NewRecordDetailActivity.class)), "跑第一名啦");

        // A post is built by hand, with its id, writer name, uid and type "0", and given under tag
        // "5"; the detail must load the post's seeded comment.
        RecordDetailVo post = new RecordDetailVo();
        post.setResId("d51");
        post.setName("王老师");
        post.setUid("2001");
        post.setType("0");
        waitShows(open(RecordDetailActivity.class, new Intent().putExtra("tag", "5").putExtra("data", post)), "画得真好");
    }

    /** A moment shared to the growth file: the parent of two opens the child list and goes back without picking one; the moments stay. */
    @Test
    public void parentGoesBackFromPickingAChildForAShare() {
        OldScreens.login("13800000001", "parent123");
        ActivityVo act = new ActivityVo();
        act.setActivityId("701");
        ClassGrowthRecordDetailActivity a = open(ClassGrowthRecordDetailActivity.class, new Intent().putExtra("activityVo", act));
        ListView rows = a.findViewById(R.id.listView);
        waitFor(() -> "运动会跑得真快|".equals(OldScreens.texts(rows, R.id.content)));
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.share).performClick();
        ((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(1).performClick(); // 分享到成长档案
        // The child picker is answered with RESULT_CANCELED and no data, as when the user backs
        // out.
        shadowOf(a).receiveResult(started(a, ChildrenListActivity.class), Activity.RESULT_CANCELED, null);
        // Checked at once with no wait: the cancel must leave the rows as they were, neither
        // reloaded nor emptied.
        assertEquals("运动会跑得真快|", OldScreens.texts(rows, R.id.content));
    }

    @Test
    public void organiserUploadsMomentsFromTheActivityList() throws Exception {
        OldScreens.login("13800000002", "teacher123");
        WonderfulMomentsActivity w = open(WonderfulMomentsActivity.class);
        waitShows(w, "亲子运动会");
        ((ListView) w.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        ClassGrowthRecordDetailActivity d = open(ClassGrowthRecordDetailActivity.class, started(w, ClassGrowthRecordDetailActivity.class));
        ListView rows = d.findViewById(R.id.listView);
        waitFor(() -> "运动会跑得真快|".equals(OldScreens.texts(rows, R.id.content)));
        d.findViewById(R.id.title_right).performClick(); // 上传
        // Each post carries two photos, so each new row should show two images.
        post(d, "接力赛的合影", "relay1", "relay2");
        d.findViewById(R.id.title_right).performClick();
        post(d, "颁奖时的笑脸", "prize1", "prize2");
        waitFor(() -> "颁奖时的笑脸|接力赛的合影|运动会跑得真快|".equals(OldScreens.texts(rows, R.id.content)));
        // The two newest rows are the two posts just made; visibility and count are joined into
        // one string so a failure shows both.
        for (int i = 0; i < 2; i++) {
            GridView photos = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows).findViewById(R.id.multiple_image);
            assertEquals(View.VISIBLE + " 2", photos.getVisibility() + " " + photos.getAdapter().getCount());
        }
    }

    /** A parent signed up to the activity (the seed's) finds it marked 参加 among the moments, and may upload to them too. */
    @Test
    public void participantMayUploadMoments() {
        OldScreens.login("13800000001", "parent123");
        WonderfulMomentsActivity w = open(WonderfulMomentsActivity.class);
        waitShows(w, "亲子运动会");
        ListView list = w.findViewById(R.id.listView);
        // The drawable in the row's type image must come from R.drawable.my_join, the mark shown
        // for an activity the user joined.
        assertEquals(R.drawable.my_join, shadowOf(((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());
        list.performItemClick(null, 2, 2);
        ClassGrowthRecordDetailActivity d = open(ClassGrowthRecordDetailActivity.class, started(w, ClassGrowthRecordDetailActivity.class));
        // The title's right view reads upload, so the participant is offered uploads just as the
        // organiser is.
        assertEquals("上传", ((TextView) d.findViewById(R.id.title_right)).getText().toString());
    }

    @Test
    public void parentSeesTheGrowthHistoryAndPhotos() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).deleteById(StudentVo.class, "102"); // the older screens take the last child kept: here 王小明
        OldScreens.grow("1001", "101", "2", "春天的画"); // the screens ask for this week's and month's records
        OldScreens.grow("1001", "101", "0", "学会了跳绳");
        GrowthHistoryActivity h = open(GrowthHistoryActivity.class);
        // The week item starts the details screen for this week, where the work grown above shows.
        h.findViewById(R.id.attendance_msg_item_week).performClick();
        waitShows(open(GrowthHistoryDetailsActivity.class, started(h, GrowthHistoryDetailsActivity.class)), "春天的画");
        GrowthPhotoActivity p = open(GrowthPhotoActivity.class);
        // The month item starts the photo details; the type "0" entry shows there and the type "2"
        // work does not.
        p.findViewById(R.id.attendance_msg_item_month).performClick();
        GrowthPhotoDetails photos = open(GrowthPhotoDetails.class, started(p, GrowthPhotoDetails.class));
        waitShows(photos, "学会了跳绳");
        assertFalse(OldScreens.shows(photos.getWindow().getDecorView(), "春天的画"));

        GrowthFileVo work = new GrowthFileVo();
        work.setName("小明的画");
        work.setUrl("works/w101a.jpg");
        // One work is passed, so the title joins its name with (1/1).
        GrowthFileShowActivity show = open(GrowthFileShowActivity.class, new Intent().putExtra("worksName", "小明的画").putExtra("data", work));
        assertEquals("小明的画(1/1)", ((TextView) show.findViewById(R.id.title)).getText().toString());
        waitShows(open(GrowthShowActivity.class), "测试用户一");
        GrowthHistoryCustomActivity custom = open(GrowthHistoryCustomActivity.class);
        // The custom range's title button starts the details screen even though no days were
        // picked.
        custom.findViewById(R.id.title_right).performClick();
        started(custom, GrowthHistoryDetailsActivity.class);
    }

    /** Days picked on the custom range: the growth history lists the records of those days. */
    @Test
    public void parentPicksTheDaysOfTheGrowthHistory() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).deleteById(StudentVo.class, "102"); // the older screens take the last child kept: here 王小明
        GrowthHistoryCustomActivity custom = open(GrowthHistoryCustomActivity.class);
        // Each triple holds the layout clicked, the TextView it fills and the day of the month
        // picked.
        for (int[] day : new int[][] {{R.id.begin_time_lay, R.id.begin_time_tv, 1}, {R.id.end_time_lay, R.id.end_time_tv, 31}}) {
            custom.findViewById(day[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // updateDate takes a zero-based month, so 4 is May; days 1 and 31 bound the whole
            // month.
            picker.updateDate(2014, 4, day[2]); // May 2014
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView picked = custom.findViewById(day[1]);
            // The picked day is written into its TextView after the dialog closes, so the loop
            // waits until the text is filled.
            waitFor(() -> picked.length() > 0);
        }
        custom.findViewById(R.id.title_right).performClick();
        GrowthHistoryDetailsActivity details = open(GrowthHistoryDetailsActivity.class, started(custom, GrowthHistoryDetailsActivity.class));
        waitShows(details, "今天学会了系鞋带");
        assertFalse(OldScreens.shows(details.getWindow().getDecorView(), "彩泥小兔")); // of April
    }

    /** The growth show's title menu (upload photos, write a log), its first item tapped: the menu closes. */
    @Test
    public void growthShowsTitleMenuClosesOnATap() {
        OldScreens.login("13800000001", "parent123");
        GrowthShowActivity show = open(GrowthShowActivity.class);
        // The right title image opens a popup window; Robolectric keeps the latest one, which the
        // test takes from the application shadow.
        show.findViewById(R.id.view_title_img_right).performClick();
        PopupWindow menu = shadowOf(show.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_add_to_growth).performClick();
        // The window must have dismissed itself, with no explicit close, after its first item was
        // tapped.
        assertFalse(menu.isShowing());
    }

    /** The growth show pulled down at its top and let go: it refreshes. */
    @Test
    public void growthShowPullDownRefreshes() {
        OldScreens.login("13800000001", "parent123");
        // OldScreens.pullToRefresh performs the pull at the top, lets go, and carries the checks
        // that the screen refreshed.
        OldScreens.pullToRefresh(open(GrowthShowActivity.class));
    }
}

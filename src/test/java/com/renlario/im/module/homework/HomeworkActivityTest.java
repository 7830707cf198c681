/*
 * Exercises the homework module for both roles against the test backend. Tests log in through
 * LoginActivityTest and clear the shadow application's record of started activities. Each next
 * screen is then built from the Intent the previous one recorded; without the clear, a test would
 * get the login's own follow-up screen instead. One test publishes and opens a homework. One hands
 * in work with a video attachment served by a test MediaStore provider and has the teacher comment
 * on it. One checks that a camera photo reaches a screen that was destroyed and recreated. Small
 * helpers search list adapters and view trees by content.
 */
package com.renlario.im.module.homework;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.module.homework.detail.finished.HomeworkDetailCommitActivity;
import com.renlario.im.module.homework.detail.finished.HomeworkDetailFinishedCommentListVo;
import com.renlario.im.module.homework.detail.parent.HomeworkDetailParentActivity;
import com.renlario.im.module.homework.detail.teacher.HomeworkDetailTeacherActivity;
import com.renlario.im.module.homework.publish.HomeworkDoActivity;
import com.renlario.im.module.homework.list.HomeworkListVo;
import com.renlario.im.module.homework.publish.HomeworkPublishActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.torvalio.widget.emojikeyboard.ArticleCommentEkb;
import com.yanzhenjie.album.ui.AlbumActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Homework: a teacher publishes for the class; the parent of a child in it sees it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {
    /**
     * One shadow of the application per test instance; it records started activities and grants
     * permissions for every screen in the test.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Starts the backend that every screen below talks to, before each test.
        TestSupport.startServer();
    }

    /** Logs in and opens the list as its callers do (class id, and the child's id for a parent). */
    HomeworkActivity open(String phone, String password, String classId, String studentId) {
        Activity login = LoginActivityTest.login(phone, password);
        // Login must finish before its own next screen is recorded; clearing right after that
        // drops the record, so getNextStartedActivity returns the homework list.
        waitFor(login::isFinishing);
        app.clearNextStartedActivities();
        // Opens the list through start, the same entry its callers use, with the class id and, for
        // a parent, the child's id.
        HomeworkActivity.start(login, classId, studentId);
        HomeworkActivity list = Robolectric.buildActivity(HomeworkActivity.class, app.getNextStartedActivity()).setup().get();
        // Waits until the adapter reports more than two rows before returning, so callers search a
        // loaded list.
        waitFor(() -> ((ListView) list.findViewById(R.id.xlv)).getAdapter().getCount() > 2);
        return list;
    }

    /**
     * Returns the first row whose item is a HomeworkListVo with exactly this content, or -1 if
     * there is none; rows holding other objects are skipped.
     */
    static int find(ListView lv, String content) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof HomeworkListVo && content.equals(((HomeworkListVo) o).getWorkContent())) return i;
        }
        return -1;
    }

    @Test
    public void teacherPublishesAndParentOpensIt() {
        // The teacher passes an empty child id, and the publish button is visible for this login.
        HomeworkActivity list = open("13800000002", "teacher123", "11", "");
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab_publish).getVisibility());
        list.findViewById(R.id.fab_publish).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(HomeworkPublishActivity.class.getName(), next.getComponent().getClassName());
        HomeworkPublishActivity publish = Robolectric.buildActivity(HomeworkPublishActivity.class, next).setup().get();
        // Publishing with empty input only shows a toast and keeps the screen open; the text is
        // filled in afterwards.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写作业内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_input)).setText("数一数家里有几把椅子");
        publish.findViewById(R.id.btn_publish).performClick();
        // Publishing finishes the screen, so the parent's list below can already contain the
        // homework.
        waitFor(publish::isFinishing);

        // The same class opened as the parent of child 101: the publish button is now gone and the
        // new homework is in the list.
        list = open("13800000001", "parent123", "11", "101");
        ListView lv = list.findViewById(R.id.xlv);
        assertEquals(View.GONE, list.findViewById(R.id.fab_publish).getVisibility());
        int row = find(lv, "数一数家里有几把椅子");
        // Checking row > 0 also rules out -1, the not-found result.
        assertTrue(row > 0);
        // getView builds the row outside any layout, which is enough to read its labels and click
        // it.
        View item = lv.getAdapter().getView(row, null, lv);
        assertEquals("张老师", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The click goes to the content area, and the started Intent is the parent's detail
        // screen.
        item.findViewById(R.id.fl_content).performClick();
        next = app.getNextStartedActivity();
        assertEquals(HomeworkDetailParentActivity.class.getName(), next.getComponent().getClassName());
        HomeworkDetailParentActivity detail = Robolectric.buildActivity(HomeworkDetailParentActivity.class, next).setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        // The detail fills its content after setup, so the wait ends once the text view is
        // non-empty.
        waitFor(() -> content.getText().length() > 0);
        assertEquals("数一数家里有几把椅子", content.getText().toString());
        assertEquals("做作业", ((TextView) detail.findViewById(R.id.btn_do_or_check_homework)).getText().toString());
    }

    /** The parent does the work for a child, a video from the phone attached; the teacher finds it among those handed in and comments on it. */
    @Test
    public void parentHandsInAndTeacherComments() throws Exception {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        // Opened straight from getStartIntent with homework 1 and child 101 rather than through
        // the list.
        HomeworkDetailParentActivity detail = Robolectric.buildActivity(HomeworkDetailParentActivity.class,
                HomeworkDetailParentActivity.getStartIntent(login, "1", "101")).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_content)).getText().length() > 0);
        // Cleared only after the detail has loaded, so the next recorded start is the do-homework
        // screen.
        app.clearNextStartedActivities();
        detail.findViewById(R.id.btn_do_or_check_homework).performClick();
        HomeworkDoActivity doIt = Robolectric.buildActivity(HomeworkDoActivity.class, app.getNextStartedActivity()).setup().get();
        // a video on the phone, which MediaStore (a test provider: Robolectric has none) lists to the album picker
        MediaStoreWithOneVideo.video = new File(doIt.getCacheDir(), "毛毛虫.mp4");
        // 4096 zero bytes give the file a non-zero size, which the provider reports as _size
        // through video.length().
        Files.write(MediaStoreWithOneVideo.video.toPath(), new byte[4096]);
        // Registered under the media authority, so queries the album picker sends to MediaStore
        // reach this provider.
        Robolectric.buildContentProvider(MediaStoreWithOneVideo.class).create("media");
        // Granted before the attachment click that starts the picker.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        doIt.findViewById(R.id.tv_attachment).performClick();
        Intent pick = app.getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(com.yanzhenjie.album.R.id.rv_content_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2); // the camera, the video
        // layOut measures and lays out the grid so getChildAt finds its cells; a RecyclerView that
        // has not been laid out has no children.
        TestSupport.layOut(grid);
        grid.getChildAt(1).findViewById(com.yanzhenjie.album.R.id.layout_album_check).performClick(); // tick it
        ((Toolbar) album.findViewById(com.yanzhenjie.album.R.id.toolbar)).getMenu().performIdentifierAction(com.yanzhenjie.album.R.id.album_menu_finish, 0);
        // The toolbar's finish action returns the ticked video to the do-homework screen and
        // finishes the picker.
        waitFor(album::isFinishing);
        RecyclerView attachments = TestSupport.layOut(doIt.findViewById(R.id.rv_attachment));
        assertEquals("毛毛虫.mp4", ((TextView) attachments.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        ((EditText) doIt.findViewById(R.id.et_input)).setText("读了《好饿的毛毛虫》");
        doIt.findViewById(R.id.btn_publish).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // not on Wi-Fi: upload anyway
        waitFor(doIt::isFinishing);

        login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        HomeworkDetailTeacherActivity teacher = Robolectric.buildActivity(HomeworkDetailTeacherActivity.class,
                HomeworkDetailTeacherActivity.getStartIntent(login, "1")).setup().get();
        TabLayout tabs = teacher.findViewById(R.id.tab_layout_commit_student);
        waitFor(() -> tabs.getTabCount() == 2);
        // The second tab lists handed-in work, and its count of 2 includes this hand-in.
        assertEquals("已交(2)", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        RecyclerView handedIn = TestSupport.layOut(teacher.findViewById(R.id.rv_commit_student));
        app.clearNextStartedActivities();
        // Every laid-out row whose name matches is clicked; the next recorded start is the
        // handed-in work.
        for (int i = 0; i < handedIn.getChildCount(); i++) {
            if ("王小明".equals(((TextView) handedIn.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) handedIn.getChildAt(i).performClick();
        }
        HomeworkDetailCommitActivity commit = Robolectric.buildActivity(HomeworkDetailCommitActivity.class, app.getNextStartedActivity()).setup().get();
        TextView answer = commit.findViewById(R.id.tv_content);
        waitFor(() -> answer.getText().length() > 0);
        assertEquals("读了《好饿的毛毛虫》", answer.getText().toString());
        ArticleCommentEkb box = commit.findViewById(R.id.ekb_article_comment);
        box.getCurEditText().setText("读得真好");
        // Sending also raises the Wi-Fi prompt, which is confirmed on the next line.
        box.getSendCommentBtn().performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // not on Wi-Fi: send anyway
        ListView comments = commit.findViewById(R.id.xlv_comment);
        waitFor(() -> comments.getAdapter().getCount() > 3); // header, list header, a comment, footer
        // Item 2 is the first comment, after the two header rows counted in the note above.
        assertEquals("读得真好", ((HomeworkDetailFinishedCommentListVo) comments.getAdapter().getItem(2)).getCommentContent());
    }

    /** The teacher takes a photo for a comment; the process dies while the camera is in front, and the recreated screen still takes the photo. */
    @Test
    public void cameraPhotoComesBackToTheRecreatedScreen() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        app.clearNextStartedActivities();
        // Homework 1 as handed in by child 103, opened through start so the same Intent can build
        // the recreated screen.
        HomeworkDetailCommitActivity.start(login, "1", "103");
        Intent open = app.getNextStartedActivity();
        // The controller is kept, not just the activity, so the screen can later be paused,
        // stopped, saved and destroyed.
        org.robolectric.android.controller.ActivityController<HomeworkDetailCommitActivity> screen = Robolectric.buildActivity(HomeworkDetailCommitActivity.class, open).setup();
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaStoreWithOneVideo.class).create("media"); // scans the camera's output file
        android.widget.GridView pics = sentPics(screen.get().getWindow().getDecorView());
        // The last cell is the add cell; with no photo yet, it is the only cell.
        pics.performItemClick(null, pics.getCount() - 1, 0); // the add cell
        // Finds the 拍照 label among the dialog's views and clicks it, which starts the camera for a
        // result.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // Request code 1 is the one the recreated screen must answer below.
        assertEquals(1, shadowOf(screen.get()).getNextStartedActivityForResult().requestCode);
        android.os.Bundle state = new android.os.Bundle();
        // Takes the screen down as the system would when the process dies, keeping only the saved
        // state bundle.
        screen.pause().stop().saveInstanceState(state).destroy();
        // A new instance built from the same Intent and restored from that bundle.
        HomeworkDetailCommitActivity again = Robolectric.buildActivity(HomeworkDetailCommitActivity.class, open).setup(state).get();
        // The result carries no data Intent, so the recreated screen can only find the photo from
        // what it restored.
        shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(2, sentPics(again.getWindow().getDecorView()).getCount()); // the photo, the add cell
    }

    /**
     * Depth-first search of the view tree for the first GridView whose adapter is a
     * SentPicAdapter; returns null if there is none.
     */
    static android.widget.GridView sentPics(View v) {
        if (v instanceof android.widget.GridView && ((android.widget.GridView) v).getAdapter() instanceof com.renlario.im.ui.adapter.SentPicAdapter) return (android.widget.GridView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.GridView found = sentPics(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks every TextView in the tree whose text equals the given text, not only the first, and
     * walks view groups recursively.
     */
    static void click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) click(((android.view.ViewGroup) v).getChildAt(i), text);
    }

    /** MediaStore answering album's query with one video, every column asked for that it knows. */
    public static class MediaStoreWithOneVideo extends ContentProvider {
        /**
         * Set by the test before the provider is queried; the query reads the file's path, name
         * and length.
         */
        static File video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Map<String, Object> row = Map.of("_data", video.getPath(), "_display_name", video.getName(), "bucket_id", 1,
                    "bucket_display_name", "Camera", "mime_type", "video/mp4", "_size", video.length(), "duration", 3000L);
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only video URIs get the row, so an image query returns an empty cursor and the
            // picker shows just the camera cell and this video.
            if (uri.toString().contains("/video/")) cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            return cursor;
        }

        /** MediaStore.scanFile, which starting the camera with a file output runs: the file's own uri back. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

/*
 * Robolectric tests that drive welcome, home, homework, attendance, album, science and monitor
 * screens against the test server as a user would, and check which screen is started next with
 * which extras. Static helpers chain the steps: login waits for success and clears the
 * started-activity queue, next waits for and takes the next started intent, tapMenu builds the
 * home screen and taps an entry by function code, and tapCell and row find grid cells and recycler
 * rows by their text. The started-activity queue is shared application state, so clearing it after
 * login keeps each later next() pointing at what a tap in the test opened.
 */
package com.renlario.im.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.module.homework.HomeworkActivity;
import com.renlario.im.module.homework.detail.parent.HomeworkDetailParentActivity;
import com.renlario.im.ui.home.MyHome;
import com.renlario.im.ui.home.attendancenew.record.AttendanceRecordActivity;
import com.renlario.im.ui.home.monitor.MonitorDetailActivity;
import com.renlario.im.ui.teach.picbook.PicStoryActivity;
import com.renlario.im.ui.teach.science.ScienceHomeActivity;
import com.renlario.im.ui.teach.science.ScienceLibraryDetailActivity;
import com.renlario.im.ui.teach.science.ScienceTypedLibraryActivity;
import com.renlario.im.vo.FuncInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Pickers, prompts and smaller parts of the home, homework, attendance, album, science and monitor screens. */
@RunWith(RobolectricTestRunner.class)
public class PickersAndPromptsTest {
    /**
     * Shadow of the application, used for started activities, permission grants and service
     * binding; the static helpers reach the same shadow through app().
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Any activities started during login are dropped, so the first next() afterwards returns only
     * what the test itself triggers.
     */
    public static Activity login(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        app().clearNextStartedActivities();
        return login;
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until some activity has been started, then removes and returns it, so a second call
     * waits for a further start.
     */
    public static Intent next() {
        waitFor(() -> app().peekNextStartedActivity() != null);
        return app().getNextStartedActivity();
    }

    /** Taps the home menu's entry of a function code, as the user does. */
    public static void tapMenu(String code) {
        // A fresh home screen on each call; its menu and story panel fill from server replies.
        MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
        GridView menu = home.findViewById(R.id.chart_face_gv);
        TextView story = home.findViewById(R.id.story_name1);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0 && story.getText().length() > 0); // the stories' own request too: left in flight, its reply lands in the next test
        // Every entry with a matching code is tapped, with the index passed as both position and
        // id; a code absent from the menu taps nothing, so the caller's next() gets no new start
        // from it.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (code.equals(((FuncInfoVo) menu.getAdapter().getItem(i)).getCode())) menu.performItemClick(null, i, i);
        }
    }

    /** Taps the grid cell (a class or a child) that shows the name. */
    static void tapCell(GridView grid, String name) {
        // Cells are built from the adapter rather than the laid-out grid, and the click goes on
        // the cell's image, matched by the text shown with it.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.textView)).getText().toString())) cell.findViewById(R.id.imageView).performClick();
        }
    }

    /**
     * Matches on the tv_name text; callers treat null as no such row.
     */
    static View row(RecyclerView rv, String text) {
        return TestSupport.row(rv, R.id.tv_name, text);
    }

    /** A newer version that must be installed: refusing it closes the app instead of opening the main tabs. */
    @Test
    public void refusingAForcedUpdateClosesTheApp() {
        // The server's version record is changed in place before the welcome screen asks for it,
        // so its check shows a forced prompt whose message is the memo.
        JSONObject version = server.BackendServer.db().getJSONObject("app");
        version.fluentPut("versionNo", "5140").fluentPut("forceUpdate", "1").put("memo", "修复了已知问题");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The prompt is a fragment added after the version reply, so the test waits until the
        // fragment manager holds one.
        waitFor(() -> !welcome.getSupportFragmentManager().getFragments().isEmpty());
        View prompt = welcome.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("修复了已知问题", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("退出应用", ((TextView) prompt.findViewById(R.id.tv_negative)).getText().toString());
        prompt.findViewById(R.id.tv_negative).performClick();
        assertTrue(welcome.isFinishing());
        // Idling the main looper two seconds past the tap lets any delayed start run; none may
        // happen after refusal.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(app.getNextStartedActivity());
    }

    /** A parent of two: the homework entry asks which child, and opens the homework of that child's class. */
    @Test
    public void parentPicksWhichChildsHomework() {
        // This parent has two children, so the homework entry starts a child picker rather than
        // the homework screen.
        login("13800000001", "parent123");
        tapMenu("ZUOYE");
        Intent pick = next();
        assertEquals(ChildrenListActivity.class.getName(), pick.getComponent().getClassName());
        ChildrenListActivity children = Robolectric.buildActivity(ChildrenListActivity.class, pick).setup().get();
        GridView grid = children.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        tapCell(grid, "王小红");
        Intent homework = next();
        assertEquals(HomeworkActivity.class.getName(), homework.getComponent().getClassName());
        // The picked child's class and student ids go on as extras, and the picker finishes itself
        // after the choice.
        assertEquals("12", homework.getStringExtra("KEY_EXTRA_CLASS_ID"));
        assertEquals("102", homework.getStringExtra("KEY_EXTRA_STUDENT_ID"));
        assertTrue(children.isFinishing());
    }

    /** The headmaster of two classes picks one for the homework entry. */
    @Test
    public void headmasterPicksAClassForHomework() {
        // The headmaster has two classes, so the entry starts a class picker; the chosen class
        // yields class id 12, the same one the parent's child gets.
        login("13800000003", "head123");
        tapMenu("ZUOYE");
        Intent pick = next();
        assertEquals(ClassListActivity.class.getName(), pick.getComponent().getClassName());
        tapCell(Robolectric.buildActivity(ClassListActivity.class, pick).setup().get().findViewById(R.id.gridView), "中一班");
        Intent homework = next();
        assertEquals(HomeworkActivity.class.getName(), homework.getComponent().getClassName());
        assertEquals("12", homework.getStringExtra("KEY_EXTRA_CLASS_ID"));
    }

    /** The month's records switch class through the class picker, grade by grade. */
    @Test
    public void attendanceRecordsSwitchClassThroughThePicker() {
        Activity login = login("13800000003", "head123");
        // Started through the screen's own getStartIntent, so the extras match what its callers
        // pass; the first student list loads from the server.
        AttendanceRecordActivity records = Robolectric.buildActivity(AttendanceRecordActivity.class,
                AttendanceRecordActivity.getStartIntent(login, "11", 2024, 5)).setup().get();
        RecyclerView students = records.findViewById(R.id.xrv);
        waitFor(() -> row(students, "王小明") != null);
        records.findViewById(R.id.view_select_class).performClick();
        waitFor(() -> !records.getSupportFragmentManager().getFragments().isEmpty());
        View sheet = records.getSupportFragmentManager().getFragments().get(0).getView();
        // The all-classes option is hidden in this sheet, so one class must be picked.
        assertEquals(View.GONE, sheet.findViewById(R.id.view_all_class).getVisibility());
        RecyclerView grades = sheet.findViewById(R.id.rv_grade), inGrade = sheet.findViewById(R.id.rv_class);
        // Tapping a grade narrows the class list to that grade's classes, one here; confirm then
        // sets the class name and reloads the students.
        row(grades, "中班").findViewById(R.id.tv_name).performClick();
        assertEquals(1, inGrade.getAdapter().getItemCount());
        assertTrue(row(inGrade, "中一班") != null);
        sheet.findViewById(R.id.view_confirm).performClick();
        assertEquals("中一班", ((TextView) records.findViewById(R.id.tv_class_name)).getText().toString());
        // The new class's student appears and the old one's is gone, so the list was replaced, not
        // appended to.
        waitFor(() -> row(students, "王小红") != null);
        assertNull(row(students, "王小明"));
    }

    /** An album's second tab shows its summary as a page; the screen made again (a rotation) still opens on that tab. */
    @Test
    public void albumSummaryTabShowsTheMemo() {
        login("13800000001", "parent123");
        // Made visible so tab clicks take effect, and the controller is kept for recreate later.
        ActivityController<PicStoryActivity> built = Robolectric.buildActivity(PicStoryActivity.class,
                PicStoryActivity.getStartIntent(RuntimeEnvironment.getApplication(), false, "551")).setup().visible();
        PicStoryActivity story = built.get();
        // The first tab's count comes from the server reply, so waiting on it means the album has
        // loaded before tabs are switched.
        waitFor(() -> "绘本(2)".equals(((TextView) story.findViewById(R.id.rb1)).getText().toString()));
        story.findViewById(R.id.rb2).performClick();
        // The tab uses the platform fragment manager, whose transaction stays pending until
        // executed; the web view is found only after this.
        story.getFragmentManager().executePendingTransactions();
        WebView page = story.findViewById(R.id.wv_goods_desc);
        // The summary is loaded as HTML data with a base url, and the plain memo text view is
        // hidden.
        assertEquals("<p>陪孩子读的经典绘本</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, story.findViewById(R.id.memo_tv).getVisibility());

        // recreate rebuilds the activity as a rotation would; the new instance must restore the
        // second tab, so its web view exists once transactions run.
        PicStoryActivity again = built.recreate().get();
        again.getFragmentManager().executePendingTransactions();
        assertNotNull(again.findViewById(R.id.wv_goods_desc));
    }

    /** A science type from the science home lists that type's items; an item opens its detail. */
    @Test
    public void scienceTypeListsItsItems() {
        login("13800000002", "teacher123");
        Activity home = Robolectric.buildActivity(ScienceHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScienceHomeActivity.class).putExtra("KEY_EXTRA_TYPE", "2")).setup().get();
        // The type label fills from the server, so the tap waits for it; clearing started
        // activities first drops anything the home started while loading.
        waitFor(() -> "机器人".equals(((TextView) home.findViewById(R.id.menu2)).getText().toString()));
        app.clearNextStartedActivities();
        home.findViewById(R.id.menu2_layout).performClick();
        // The intent taken by next() builds the typed list directly, so its extras are exactly
        // what the home screen sent.
        ScienceTypedLibraryActivity typed = Robolectric.buildActivity(ScienceTypedLibraryActivity.class, next()).setup().get();
        assertEquals("机器人", ((TextView) typed.findViewById(R.id.title)).getText().toString());
        ListView lv = typed.findViewById(R.id.xlv);
        // Rows are matched on any text they contain; an item of another type must not be listed.
        waitFor(() -> Texts.of(lv).contains("小小机器人"));
        assertFalse(Texts.of(lv).contains("会跳舞的盐"));
        ListAdapter items = lv.getAdapter();
        // Rows lacking a tv_title view are skipped instead of throwing on the null lookup.
        for (int i = 0; i < items.getCount(); i++) {
            View v = items.getView(i, null, lv);
            TextView title = v.findViewById(R.id.tv_title);
            if (title != null && "小小机器人".equals(title.getText().toString())) v.performClick();
        }
        Intent detail = next();
        assertEquals(ScienceLibraryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1302", detail.getStringExtra("KEY_EXTRA_ID_LIBRARY"));
    }

    /** A homework's picture opens in the viewer; its audio attachment is downloaded once, then opened in a player. */
    @Test
    public void homeworkAttachmentIsDownloadedThenOpened() {
        // External storage must be mounted and writable for the attachment to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the download service runs in its own process on a device: here its binder is handed over in this one
        Intent service = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // Binding to the service's component returns this binder, so the downloader connects
        // within the test process.
        app.setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        Activity login = login("13800000001", "parent123");
        HomeworkDetailParentActivity detail = Robolectric.buildActivity(HomeworkDetailParentActivity.class,
                HomeworkDetailParentActivity.getStartIntent(login, "2", "102")).setup().get();
        RecyclerView images = detail.findViewById(R.id.rv_image), files = detail.findViewById(R.id.rv_attachment);
        // Waits for the detail reply to fill the attachment list with its one file.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        // Holders are created and bound by hand because the recycler is not laid out; tapping the
        // bound item view runs the adapter's click handler.
        RecyclerView.ViewHolder image = images.getAdapter().createViewHolder(images, 0);
        images.getAdapter().bindViewHolder(image, 0);
        image.itemView.performClick();
        Intent viewer = next();
        assertEquals(ImageDisplayActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://www.fileserver.example:9999/FileServer/homework/1202.jpg", viewer.getStringArrayListExtra("list").get(0));

        RecyclerView.ViewHolder file = files.getAdapter().createViewHolder(files, 0);
        files.getAdapter().bindViewHolder(file, 0);
        file.itemView.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With no local file the first tap asks before downloading; confirming downloads, and when
        // done a second dialog offers to open it.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("你还未下载过这个附件"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("附件下载成功,是否打开?"));
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent player = next();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("audio/*", player.getType());

        file.itemView.performClick(); // now on the card: offered for opening at once
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("你已下载过这个附件,是否打开?"));
    }

    /** The live camera: losing the network tells so; a network back restarts the stream. */
    @Test
    public void monitorRestartsWhenTheNetworkComesBack() {
        Activity login = login("13800000003", "head123");
        // Built with an empty student id and a monitor list of one entry at position 0.
        MonitorDetailActivity live = Robolectric.buildActivity(MonitorDetailActivity.class, new Intent(login, MonitorDetailActivity.class)
                .putExtra("KEY_EXTRA_STUDENT_ID", "").putExtra("KEY_EXTRA_MONITOR_LIST", new String[]{"1"}).putExtra("KEY_EXTRA_POSITION", 0)).setup().get();
        PLVideoTextureView player = live.findViewById(R.id.surface_video_view);
        // The first child is cast to VideoView so its shadow can report the path and deliver the
        // prepared callback.
        VideoView video = (VideoView) player.getChildAt(0);
        // The stream path is set only after a server reply, so the test waits for it.
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the stream has come
        View loading = live.findViewById(R.id.progress_layout);
        assertEquals(View.GONE, loading.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Losing the network toasts the disconnect but leaves the loading panel hidden.
        network(cm, false);
        assertEquals("网络已断开!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        // With the network back, the loading panel shows again and the player returns to
        // PREPARING.
        network(cm, true);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(com.pili.pldroid.player.PlayerState.PREPARING, player.getPlayerState());
    }

    /**
     * Sets mobile to disconnected and wifi to the given state, broadcasts the change and idles the
     * main looper so the screen's receiver has run before the caller asserts.
     */
    static void network(ConnectivityManager cm, boolean wifi) {
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts a list's rows show. */
    static final class Texts {
        /**
         * Stops at once when no adapter is set, so an unloaded list gives an empty result.
         */
        static java.util.List<String> of(ListView lv) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) collect(lv.getAdapter().getView(i, null, lv), out);
            return out;
        }

        /**
         * Depth-first: a view's own text comes before its children's, and children follow in child
         * order.
         */
        static void collect(View v, java.util.List<String> out) {
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

/*
 * Drives the teach tab's secondary screens under Robolectric against the in-process backend
 * started before each test. Each test first logs in as a parent or teacher account and waits for
 * the login screen to finish, then builds screens from intents. It polls with waitFor until
 * asynchronous loads render, clicks views, and follows navigation by reading the next intent
 * recorded on the application shadow. Results are checked on screen, through the strings
 * SongTest.texts collects from the decor view, and in stored rows read from
 * server.BackendServer.db(). Tests that reach storage or the microphone first mount fake external
 * storage, register its space or grant permissions.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.teach.diy.DiyDetailActivity;
import com.renlario.im.ui.teach.diy.DiyMoreCommentActivity;
import com.renlario.im.ui.teach.picbook.AlbumAndStoryActivity;
import com.renlario.im.ui.teach.picbook.PicAlbumActivity;
import com.renlario.im.ui.teach.picbook.PicBookActivitys;
import com.renlario.im.ui.teach.picbook.PicStoryActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;
import com.renlario.im.ui.teach.science.ScienceHomeActivity;
import com.renlario.im.ui.teach.science.ScienceSearchActivity;
import com.renlario.im.ui.teach.science.ScienceTypedLibraryActivity;
import com.renlario.im.ui.teach.science.ScienceTypesActivity;
import com.renlario.im.ui.teach.song.SongActivitys;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachAudioRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The teach tab's further screens: DIY comments, albums, book and song search, science search and types, the plain recorder. */
@RunWith(RobolectricTestRunner.class)
public class TeachMoreScreensTest {
    /**
     * Records every activity started from any screen in this application. Tests call
     * clearNextStartedActivities just before the click under test, so PicBookTest.next reads that
     * click's intent rather than one queued earlier, for example by the login.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, so each test opens screens against the backend's seeded rows;
        // scienceLoadMoreKeepsTheSearchedWord adds its own rows on top of them.
        TestSupport.startServer();
    }

    private static List<String> texts(Activity a) {
        // Gathers from the whole decor view into a fresh list on every call, so calls inside
        // waitFor lambdas see the views as they are at that moment.
        return SongTest.texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // visible() makes the window visible, so later isShown() checks can be true and taps reach
        // views as they would on screen.
        return Robolectric.buildActivity(c, intent).setup().visible().get();
    }

    /**
     * Only types and taps send. The screen's own blank check and reply target decide what is
     * posted, so callers check the toast or the stored row afterwards.
     */
    private static void comment(Activity a, String text) {
        ((EditText) a.findViewById(R.id.album_comment_content_et)).setText(text);
        a.findViewById(R.id.album_comment_send_btn).performClick();
    }

    /**
     * Returns the most recently appended row of the named backend collection. An empty collection
     * makes size() - 1 equal -1, which fails with an index error, and an unknown name yields a
     * null array.
     */
    private static JSONObject lastRow(String name) {
        JSONArray rows = server.BackendServer.db().getJSONArray(name);
        return rows.getJSONObject(rows.size() - 1);
    }

    /** A work's "more comments" lists them; tapping another's comment makes the next one a reply to it. */
    @Test
    public void teacherRepliesToACommentOnAWork() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        // goodsId 1201 selects the work whose seeded comments appear below, and later the
        // articleId of the stored reply.
        Activity detail = open(DiyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiyDetailActivity.class).putExtra("goodsId", "1201"));
        waitFor(() -> texts(detail).contains("好可爱的兔子"));
        shadowApp.clearNextStartedActivities();
        detail.findViewById(R.id.more_btn).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(DiyMoreCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity more = open(DiyMoreCommentActivity.class, intent);
        waitFor(() -> texts(more).contains("好可爱的兔子"));
        ListView list = more.findViewById(R.id.listView);
        // ListView positions count header views first, so getHeaderViewsCount() is the first
        // comment row. With one header, that row is position 1. The view argument is null and the
        // id is 0 because only the position is needed.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        EditText input = more.findViewById(R.id.album_comment_content_et);
        // The hint names the author of the tapped comment; the posted text then shows the same
        // name as a reply prefix.
        assertEquals("回复小明妈妈:", input.getHint().toString());
        comment(more, "谢谢喜欢");
        waitFor(() -> texts(more).contains("回复 小明妈妈:谢谢喜欢"));
        JSONObject kept = lastRow("diyComments");
        // All four stored fields are joined so one assertion shows them together on failure. The
        // first matches the goodsId opened above, and the third and fourth tie the row to the
        // tapped comment.
        assertEquals("1201 2001 1251 1001", kept.getString("articleId") + " " + kept.getString("openId") + " " + kept.getString("commId") + " " + kept.getString("comOpenId"));
    }

    /** Blank text is refused; one's own comment is no reply target, so the next comment is top-level. */
    @Test
    public void ownCommentIsNoReplyTargetAndBlankIsRefused() {
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        Activity more = open(DiyMoreCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiyMoreCommentActivity.class).putExtra("goodsId", "1201"));
        waitFor(() -> texts(more).contains("好可爱的兔子"));
        // Counted before the blank attempt. The later wait for exactly one more row then covers
        // the single comment sent after it.
        int before = server.BackendServer.db().getJSONArray("diyComments").size();
        comment(more, "   ");
        // Text made only of spaces counts as blank, and the toast is checked at once after the
        // tap.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ListView list = more.findViewById(R.id.listView);
        // As the parent, the first row is the parent's own comment, so tapping it must leave the
        // reply hint empty.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(android.text.TextUtils.isEmpty(((EditText) more.findViewById(R.id.album_comment_content_et)).getHint()));
        comment(more, "再做一个");
        waitFor(() -> server.BackendServer.db().getJSONArray("diyComments").size() == before + 1);
        // An empty commId marks the stored comment as top-level, not a reply.
        assertEquals("", lastRow("diyComments").getString("commId"));
    }

    /** The museum's "more" lists all albums, an album opens its stories; a category's "more" lists its albums under its name. */
    @Test
    public void parentOpensTheAlbumsOfTheMuseumAndOfACategory() {
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        Activity museum = open(PictureMuseumActivity.class, new Intent(RuntimeEnvironment.getApplication(), PictureMuseumActivity.class));
        shadowApp.clearNextStartedActivities();
        museum.findViewById(R.id.selected_more_btn).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(PicAlbumActivity.class.getName(), intent.getComponent().getClassName());
        Activity albums = open(PicAlbumActivity.class, intent);
        waitFor(() -> texts(albums).contains("经典绘本集"));
        // Besides the album's name, its row shows its book count.
        assertTrue(texts(albums).contains("2本"));
        assertEquals("精选专辑", ((TextView) albums.findViewById(R.id.title)).getText().toString());
        ListView list = albums.findViewById(R.id.listView);
        // The row is built straight from the adapter rather than taken from the list's laid-out
        // children, so the click does not depend on layout. The position again skips the headers
        // to reach the first album.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.album_layout).performClick();
        Intent story = PicBookTest.next(shadowApp);
        // The story screen receives the tapped album's id, 551, as paintAlbumId.
        assertEquals(PicStoryActivity.class.getName() + " 551", story.getComponent().getClassName() + " " + story.getStringExtra("paintAlbumId"));

        waitFor(() -> "亲情友爱".equals(((TextView) museum.findViewById(R.id.menu2)).getText().toString())); // the menu ignores taps until its types load
        museum.findViewById(R.id.menu2_layout).performClick();
        // menu2_layout opens the category's screen, and that intent is built without checking its
        // class.
        Activity sort = open(AlbumAndStoryActivity.class, PicBookTest.next(shadowApp));
        // The more button is shown only once the category's content loads, so tapping earlier
        // would hit a hidden view.
        waitFor(() -> sort.findViewById(R.id.more_btn).isShown());
        sort.findViewById(R.id.more_btn).performClick();
        Activity typed = open(PicAlbumActivity.class, PicBookTest.next(shadowApp));
        waitFor(() -> texts(typed).contains("经典绘本集"));
        // Reached from a category, the album list is titled with the category's name instead of
        // the title seen from the museum.
        assertEquals("亲情友爱", ((TextView) typed.findViewById(R.id.title)).getText().toString());
    }

    /** The picture books' search shows the hot words; a word searched lands in the history and finds the book. */
    @Test
    public void parentSearchesPictureBooks() {
        // The search screens need mounted storage with space. StatFs is given 100000 total, free
        // and available blocks for the external storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // sid and clsId are passed as empty strings.
        Activity books = open(PicBookActivitys.class, new Intent(RuntimeEnvironment.getApplication(), PicBookActivitys.class).putExtra("sid", "").putExtra("clsId", ""));
        shadowApp.clearNextStartedActivities();
        books.findViewById(R.id.view_title_img_right).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = open(SearchFragmentActivity.class, intent);
        // The hot words load before any search, so their text appears with the box still empty.
        waitFor(() -> texts(search).contains("小星星"));
        EditText box = search.findViewById(R.id.title_search);
        assertEquals("绘本", box.getHint().toString());
        box.setText("毛毛虫");
        // Sends the keyboard's search action to the box's editor listener, as pressing the search
        // key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(search).contains("好饿的毛毛虫"));
        // Only matching books stay listed after the search, so a book seeded without the word must
        // be absent.
        assertFalse(texts(search).contains("猜猜我有多爱你"));
        // A back key-down event is passed straight to onKeyDown, which must finish the screen.
        search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
    }

    /** The songs' search (tag 5) finds songs by name. */
    @Test
    public void teacherSearchesSongs() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity songs = open(SongActivitys.class, new Intent(RuntimeEnvironment.getApplication(), SongActivitys.class));
        shadowApp.clearNextStartedActivities();
        songs.findViewById(R.id.view_title_img_right).performClick();
        // The songs screen opens the same SearchFragmentActivity, and its hint shows the song kind
        // instead of the picture book kind.
        Activity search = open(SearchFragmentActivity.class, PicBookTest.next(shadowApp));
        EditText box = search.findViewById(R.id.title_search);
        assertEquals("歌曲", box.getHint().toString());
        box.setText("星");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(search).contains("小星星"));
        // A seeded song whose name lacks the word must not be listed.
        assertFalse(texts(search).contains("两只老虎"));
    }

    /** Science search: blank is refused, a word finds its library, a word with no match shows the empty text. */
    @Test
    public void teacherSearchesTheScienceLibraries() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        // KEY_EXTRA_TYPE "2" is the same value the libraries added in
        // scienceLoadMoreKeepsTheSearchedWord carry as showObjType.
        Activity home = open(ScienceHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScienceHomeActivity.class).putExtra("KEY_EXTRA_TYPE", "2"));
        shadowApp.clearNextStartedActivities();
        home.findViewById(R.id.view_title_img_right).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(ScienceSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = open(ScienceSearchActivity.class, intent);
        EditText box = search.findViewById(R.id.et_search);
        // Tapping search with the box still empty must only toast and send no query.
        search.findViewById(R.id.fl_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("盐");
        search.findViewById(R.id.fl_search).performClick();
        waitFor(() -> texts(search).contains("会跳舞的盐"));
        assertFalse(texts(search).contains("小小机器人"));
        box.setText("恐龙");
        search.findViewById(R.id.fl_search).performClick();
        // The empty text view appears only after the reply for a word with no match arrives, hence
        // the wait.
        waitFor(() -> search.findViewById(R.id.tv_empty).isShown());
        // The previous word's results are cleared and not left under the empty text.
        assertFalse(texts(search).contains("会跳舞的盐"));
    }

    /** Loading more after the word is changed but not searched again goes on with the searched word. */
    @Test
    public void scienceLoadMoreKeepsTheSearchedWord() {
        JSONArray libraries = server.BackendServer.db().getJSONArray("scienceLibraries");
        for (int i = 1; i <= 10; i++) {
            // Ten extra rows titled with the word plus 1 through 10, with ids "191" to "1910" in
            // category 31. Together with the seeded library that also matches, 11 rows match, so
            // the test expects a first page of 10 and exactly one more row after loading more.
            libraries.add(new JSONObject().fluentPut("scienceLibraryId", "19" + i).fluentPut("title", "盐的实验" + i).fluentPut("categoryId", "31").fluentPut("showObjType", "2"));
        }
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity search = open(ScienceSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScienceSearchActivity.class).putExtra("KEY_EXTRA_TYPE", "2"));
        EditText box = search.findViewById(R.id.et_search);
        box.setText("盐");
        search.findViewById(R.id.fl_search).performClick();
        com.torvalio.widget.XListView list = search.findViewById(R.id.xlv);
        // XListView wraps its rows in a HeaderViewListAdapter. Unwrapping it counts only data
        // rows, without header or footer.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 10);
        // The box is changed without tapping search. If load-more took the box's text, the
        // eleventh row would not be the last of the salt rows.
        box.setText("机器人");
        list.startLoadMore();
        waitFor(() -> rows.getCount() == 11);
        // Index 10 is the eleventh row, the one fetched by loading more.
        assertEquals("盐的实验10", ((com.renlario.im.vo.teach.science.ScienceLibraryVo) rows.getItem(10)).getTitle());
    }

    /** All categories list with their children as tags; a category and a tag each open their library list. */
    @Test
    public void teacherOpensACategoryAndAChildFromAllTypes() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity home = open(ScienceHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScienceHomeActivity.class).putExtra("KEY_EXTRA_TYPE", "2"));
        // Waiting for menu2's category name ensures the category menu has loaded before menu5 is
        // tapped.
        waitFor(() -> "机器人".equals(((TextView) home.findViewById(R.id.menu2)).getText().toString()));
        shadowApp.clearNextStartedActivities();
        home.findViewById(R.id.menu5_layout).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(ScienceTypesActivity.class.getName(), intent.getComponent().getClassName());
        Activity types = open(ScienceTypesActivity.class, intent);
        waitFor(() -> texts(types).contains("积木机器人"));
        assertTrue(texts(types).contains("自然观察"));
        ListView list = types.findViewById(R.id.xlv);
        // Header count + 1 is the second category row, whose id 32 and name are asserted below.
        View robots = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        robots.findViewById(R.id.ll_type).performClick();
        Intent typed = PicBookTest.next(shadowApp);
        assertEquals(ScienceTypedLibraryActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("32 机器人", typed.getStringExtra("KEY_EXTRA_CATEGORY_ID") + " " + typed.getStringExtra("KEY_EXTRA_CATEGORY_NAME"));
        com.torvalio.widget.flowlayout.TagFlowLayout tags = robots.findViewById(R.id.tag_flow_layout);
        // The second tag is the second child category, 322, which opens the same library list with
        // its own id and name.
        tags.getChildAt(1).performClick();
        Intent child = PicBookTest.next(shadowApp);
        assertEquals("322 遥控机器人", child.getStringExtra("KEY_EXTRA_CATEGORY_ID") + " " + child.getStringExtra("KEY_EXTRA_CATEGORY_NAME"));
    }

    /** The songs menu's "speak" opens the plain recorder; a take finished opens its play screen; closing while recording asks first. */
    @Test
    public void parentRecordsATakeOnThePlainRecorder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and both permissions are granted up front, so recording starts on the
        // first tap without a permission prompt.
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // The songs menu lives in another package and is built without visible(); the click still
        // runs its listener.
        Activity menu = Robolectric.buildActivity(com.renlario.im.app.ui.SongActivity.class).setup().get();
        shadowApp.clearNextStartedActivities();
        menu.findViewById(R.id.img_speak).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(TeachAudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        Activity rec = open(TeachAudioRecordActivity.class, intent);
        assertEquals("我要唱", ((TextView) rec.findViewById(R.id.title)).getText().toString());
        // Before recording starts, the total-time label shows the five-minute limit.
        assertEquals("05:00", ((TextView) rec.findViewById(R.id.totaltime)).getText().toString());
        // The first tap starts recording and turns the button's label into the finish label.
        rec.findViewById(R.id.beginorfinishlayout).performClick();
        assertEquals("完成录制", ((TextView) rec.findViewById(R.id.beginorfinishtextview)).getText().toString());
        // Back during recording opens a confirm dialog. Its negative button must keep the recorder
        // open.
        rec.onBackPressed();
        assertEquals("您的录音还未上传，确定要关闭吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(rec.isFinishing());
        // The second tap stops recording and starts the play screen with tag "6" and the path of a
        // file that must exist. It also finishes the recorder.
        rec.findViewById(R.id.beginorfinishlayout).performClick();
        Intent take = PicBookTest.next(shadowApp);
        assertEquals(TeachAudioPlayActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("6", take.getStringExtra("tag"));
        assertTrue(new File(take.getStringExtra("recordFilepath")).exists());
        assertTrue(rec.isFinishing());
    }

    /** A book read aloud (the older play screen's extras: tag "3", playtype "0") shows its page under the book's name; the page's result opens as a web page. */
    @Test
    public void speakingModeShowsTheBooksPageAndOpensItsResult() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // tag "3" with playtype "0" selects the page mode: singname becomes the title and
        // urlString is loaded into the web view.
        Activity rec = open(TeachAudioRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeachAudioRecordActivity.class)
                .putExtra("tag", "3").putExtra("playtype", "0").putExtra("singname", "好饿的毛毛虫").putExtra("urlString", "http://www.school-portal.example/h5/501"));
        assertEquals("好饿的毛毛虫", ((TextView) rec.findViewById(R.id.title)).getText().toString());
        android.webkit.WebView page = rec.findViewById(R.id.webview);
        // In this mode the web view is shown and the image view is hidden.
        assertTrue(page.isShown() && !rec.findViewById(R.id.imageview).isShown());
        assertEquals("http://www.school-portal.example/h5/501", shadowOf(page).getLastLoadedUrl());
        shadowApp.clearNextStartedActivities();
        ((TeachAudioRecordActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).AndroidResult("{\"url\":\"http://www.school-portal.example/h5/result\"}");
        Intent web = shadowApp.getNextStartedActivity();
        assertEquals(com.renlario.im.ui.TXWebView.class.getName() + " http://www.school-portal.example/h5/result", web.getComponent().getClassName() + " " + web.getStringExtra("url"));
    }
}

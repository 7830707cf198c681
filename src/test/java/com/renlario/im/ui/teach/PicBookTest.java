/*
 * Tests the picture-book screens: the museum and its categories, an album's stories read and
 * recorded page by page, saved readings listed under my books, and search by name. It also holds
 * the login, next-Intent and m4a-writing helpers that the other teach tests reuse. Screens are
 * built from Intents recorded by the shadow application and checked by their text and extras.
 * Where a test saves something, it reads the backend's JSON store back under ownPaints. The
 * recording test fakes media durations with ShadowMediaPlayer and a mounted card with
 * ShadowEnvironment.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.teach.picbook.AlbumAndStoryActivity;
import com.renlario.im.ui.teach.picbook.PicBookActivitys;
import com.renlario.im.ui.teach.picbook.PicBookSearchActivity;
import com.renlario.im.ui.teach.picbook.PicSortActivity;
import com.renlario.im.ui.teach.picbook.PicBookDetailActivity;
import com.renlario.im.ui.teach.picbook.PicStoryActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;
import com.renlario.im.vo.teach.picbook.PaintVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.File;

/** Picture books: the teach tab's tile opens the museum, whose category opens its books and albums. */
@RunWith(RobolectricTestRunner.class)
public class PicBookTest {
    /**
     * Per-test shadow of the application; next() reads started Intents from it.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login.
        TestSupport.startServer();
    }

    /** Logs in and returns the teach tab. */
    static MyTeach teachTab(String phone, String password) {
        // The method reference binds the login screen returned by login(), and the wait polls that
        // one instance until it is finishing.
        waitFor(LoginActivityTest.login(phone, password)::isFinishing);
        // Built after login, so it starts as the logged-in user. Callers still clear the started
        // queue before clicking a tile.
        return Robolectric.buildActivity(MyTeach.class).setup().get();
    }

    /** The next screen started, once it is started. */
    static Intent next(ShadowApplication shadowApp) {
        // A one-element array lets the lambda store the Intent it polled, which a plain local
        // variable can't do from inside a lambda.
        Intent[] next = new Intent[1];
        // Each poll removes one Intent from the queue and keeps the first non-null one. An Intent
        // queued before the caller's click would be returned in place of the expected one, which
        // is why callers clear the queue first.
        waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void parentOpensMuseumAndACategory() {
        MyTeach teach = teachTab("13800000001", "parent123");
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout12).performClick();
        Intent museumIntent = next(shadowApp);
        assertEquals(PictureMuseumActivity.class.getName(), museumIntent.getComponent().getClassName());

        Activity museum = Robolectric.buildActivity(PictureMuseumActivity.class, museumIntent).setup().get();
        TextView menu2 = museum.findViewById(R.id.menu2);
        // menu2 holds the second category's name only after the categories load, so the wait also
        // stands for the museum being filled.
        waitFor(() -> "亲情友爱".equals(menu2.getText().toString()));
        GridView today = museum.findViewById(R.id.rec_gridview);
        // The recommended grid is filled by the same load, so its count is read without a further
        // wait.
        assertEquals(2, today.getAdapter().getCount());

        museum.findViewById(R.id.menu2_layout).performClick();
        Intent sortIntent = next(shadowApp);
        assertEquals(AlbumAndStoryActivity.class.getName(), sortIntent.getComponent().getClassName());
        // The category's search result travels as a serialized PaintMuseumSearchVo; this one
        // reports a single book.
        PaintMuseumSearchVo found = (PaintMuseumSearchVo) sortIntent.getSerializableExtra("searchVo");
        assertEquals(1, found.getPaintCount());
        Activity sort = Robolectric.buildActivity(AlbumAndStoryActivity.class, sortIntent).setup().get();
        TextView storyNum = sort.findViewById(R.id.story_num);
        // story_num is set after the album's stories load, so its text is the signal to read
        // album_name.
        waitFor(() -> "共1个故事".equals(storyNum.getText().toString()));
        assertEquals("经典绘本集", ((TextView) sort.findViewById(R.id.album_name)).getText().toString());
    }

    /** An album's story list: the first tap downloads the narration, the next opens the book, page
     * by page; turning the page is refused while recording; the saved take is kept with its page's span. */
    @Test
    public void parentReadsAStoryOfAnAlbumAndRecordsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports 1500 ms. The saved row's endTime of 1.500 below is this
        // figure in seconds, not the roughly 1.2 s actually recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // Started from the screen's own getStartIntent with the arguments as given; visible() is
        // needed because rows are clicked through views.
        Activity story = Robolectric.buildActivity(PicStoryActivity.class,
                PicStoryActivity.getStartIntent(RuntimeEnvironment.getApplication(), false, "551")).setup().visible().get();
        TextView books = story.findViewById(R.id.rb1);
        // The rb1 tab label carries the book count once the list has loaded.
        waitFor(() -> "绘本(2)".equals(books.getText().toString()));
        ListView list = story.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // This list has no header offset in use here, so adapter item 0 is the first book.
        PaintVo first = (PaintVo) list.getAdapter().getItem(0);
        assertEquals("好饿的毛毛虫", first.getPaintName());
        // The first tap starts the narration download. The test waits for the item's isDown to
        // become 2, after which the same tap opens the book instead of downloading.
        list.getAdapter().getView(0, null, list).findViewById(R.id.story_layout).performClick();
        waitFor(() -> first.getIsDown() == 2);
        shadowApp.clearNextStartedActivities();
        // A fresh row view is bound from the updated item before the second tap.
        list.getAdapter().getView(0, null, list).findViewById(R.id.story_layout).performClick();
        Intent read = next(shadowApp);
        assertEquals(PicBookDetailActivity.class.getName(), read.getComponent().getClassName());

        Activity book = Robolectric.buildActivity(PicBookDetailActivity.class, read).setup().get();
        assertEquals("星期一，毛毛虫吃了一个苹果。", ((TextView) book.findViewById(R.id.content)).getText().toString());
        // page_num_tv reads current over total, so 1/2 is the first of two pages.
        assertEquals("1/2", ((TextView) book.findViewById(R.id.page_num_tv)).getText().toString());
        book.findViewById(R.id.record_btn).performClick();
        // Tapped while recording, so the page turn must be refused with a toast and the counter
        // must stay at 1/2.
        book.findViewById(R.id.next_page).performClick();
        assertEquals("正在录制中", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", ((TextView) book.findViewById(R.id.page_num_tv)).getText().toString());

        Thread.sleep(1200); // a take shorter than a second isn't stopped
        book.findViewById(R.id.record_btn).performClick();
        // play_btn becomes visible only once the stopped take is saved, so it gates reading the
        // take's path.
        waitFor(() -> book.findViewById(R.id.play_btn).getVisibility() == android.view.View.VISIBLE);
        // The take's path is held only in a private field, so reflection reads it; renaming
        // recordFilepath in the activity breaks this test.
        java.lang.reflect.Field take = PicBookDetailActivity.class.getDeclaredField("recordFilepath");
        take.setAccessible(true);
        File m4a = new File((String) take.get(book));
        aacFile(m4a); // Robolectric's recorder writes no file
        // Sharing asks which child the reading is for; the positive button confirms the first
        // choice and starts the save.
        book.findViewById(R.id.share_btn).performClick();
        android.app.AlertDialog child = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择孩子", shadowOf(child).getTitle().toString());
        child.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(book::isFinishing);
        // The save appends to ownPaints, so the last element is the row just written.
        com.alibaba.fastjson.JSONArray own = server.BackendServer.db().getJSONArray("ownPaints");
        com.alibaba.fastjson.JSONObject kept = own.getJSONObject(own.size() - 1);
        assertEquals("好饿的毛毛虫", kept.getString("paintName"));
        // imgsList is stored as a JSON string, so the page span is checked as a substring of that
        // text.
        assertTrue(kept.getString("imgsList").contains("\"endTime\":\"1.500\""));
    }

    /** A small real m4a: twenty AAC frames (ADTS, 44.1 kHz mono) in an mp4 box. */
    static void aacFile(File f) throws Exception {
        // The raw frames go to a temp file first, because AACTrackImpl parses them from a data
        // source.
        File adts = File.createTempFile("take", ".aac");
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC, 0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(adts)) {
            // Writes the same frame bytes back to back twenty times.
            for (int i = 0; i < 20; i++) out.write(frame);
        }
        Movie movie = new Movie();
        // AACTrackImpl parses the ADTS stream into a track, and DefaultMp4Builder wraps that track
        // in mp4 boxes.
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        // The take's folder may not exist yet, since nothing was written there.
        f.getParentFile().mkdirs();
        // Closing the channel also closes the stream it came from, so the file is complete once
        // the block exits.
        try (java.nio.channels.FileChannel fc = new java.io.FileOutputStream(f).getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(fc);
        }
    }

    /** The picture book screen opens on the recommended books; a saved reading (the detail's last
     * step, /paint/updateMyPaints) is a row of my books. */
    @Test
    public void parentFindsASavedReadingInMyBooks() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory with StatFs, so space queries
        // on it return values.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // A one-element flag the callback can set from inside the anonymous class.
        boolean[] saved = new boolean[1];
        new PaintApi().updateMyPaints(RuntimeEnvironment.getApplication(), "1001", "我读的毛毛虫",
                "http://www.fileserver.example:9999/FileServer/upload/7000.jpg", "[]", "", "", new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String t) {
                        saved[0] = true;
                    }
                });
        // Waits for the save's callback, so the row exists before the books screen loads.
        waitFor(() -> saved[0]);
        // Empty sid and clsId extras are passed explicitly because the screen reads both from its
        // Intent.
        Activity books = Robolectric.buildActivity(PicBookActivitys.class, new Intent(RuntimeEnvironment.getApplication(), PicBookActivitys.class)
                .putExtra("sid", "").putExtra("clsId", "")).setup().visible().get();
        // The recommended books show first, so a recommended title marks the screen as loaded.
        waitFor(() -> SongTest.texts(books.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("好饿的毛毛虫"));
        // rb3 switches to my books, which must list the reading saved above.
        books.findViewById(R.id.rb3).performClick();
        waitFor(() -> SongTest.texts(books.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("我读的毛毛虫"));
    }

    /** The museum's last menu opens all categories; a category finds its books. */
    @Test
    public void teacherOpensACategoryFromTheSorts() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity museum = Robolectric.buildActivity(PictureMuseumActivity.class).setup().get();
        shadowApp.clearNextStartedActivities();
        // menu5 is the museum's last menu slot, which opens the full category list.
        museum.findViewById(R.id.menu5_layout).performClick();
        Intent intent = next(shadowApp);
        assertEquals(PicSortActivity.class.getName(), intent.getComponent().getClassName());
        Activity sorts = Robolectric.buildActivity(PicSortActivity.class, intent).setup().visible().get();
        ListView list = sorts.findViewById(R.id.listView);
        // Four categories are expected; the first row is built detached and clicked through its
        // layout.
        waitFor(() -> list.getAdapter().getCount() == 4);
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("情绪管理", ((TextView) first.findViewById(R.id.paint_type_tv)).getText().toString());
        first.findViewById(R.id.paint_type_layout).performClick();
        Intent found = next(shadowApp);
        assertEquals(AlbumAndStoryActivity.class.getName(), found.getComponent().getClassName());
        // The category id and its search result both travel on the Intent, and the result reports
        // one book.
        assertEquals("1", found.getStringExtra("bigCategoryId"));
        assertEquals(1, ((PaintMuseumSearchVo) found.getSerializableExtra("searchVo")).getPaintCount());
    }

    /** A notice's search word opens the search with the books found and their count. */
    @Test
    public void parentSearchesBooksByName() {
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        Activity search = Robolectric.buildActivity(PicBookSearchActivity.class,
                PicBookSearchActivity.getStartIntent(RuntimeEnvironment.getApplication(), "毛毛虫")).setup().visible().get();
        TextView count = search.findViewById(R.id.story_num);
        waitFor(() -> SongTest.texts(search.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("好饿的毛毛虫"));
        // The expected text is formatted from the app's own pic_book_sum string with 1, so it
        // follows the resource rather than a fixed phrase.
        assertEquals(search.getString(R.string.pic_book_sum, 1), count.getText().toString());
    }
}

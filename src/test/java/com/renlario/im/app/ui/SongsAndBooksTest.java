/*
 * Covers the older song and picture-book screens for a parent logged in before each test. The
 * tests check: the song menu opening the song library; that library loading once external storage
 * returns after being unavailable at opening; the search hot words leading to the user's own
 * books; a locally saved recording listed with its score; and the competition's re-record step.
 * Most checks open a screen from the intent the previous one started, then read its rows with
 * OldScreens helpers.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.app.ui.teach.MyPicBookListActivity;
import com.renlario.im.app.ui.teach.PicBookListActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The older songs and picture books: the song menu, the libraries and one's own from the stand-in, the search, the recorded songs kept on the phone, the competition's next steps. */
@RunWith(RobolectricTestRunner.class)
public class SongsAndBooksTest {

    @Before
    public void login() {
        OldScreens.login("13800000001", "parent123");
    }

    @Test
    public void songMenuOpensTheSongLibraryFromTheStandIn() {
        SongActivity menu = OldScreens.open(SongActivity.class);
        menu.findViewById(R.id.item_pic_book).performClick();
        ListView list = OldScreens.open(PicBookListActivity.class, shadowOf(menu).getNextStartedActivity()).findViewById(R.id.list_listView);
        assertEquals(2, OldScreens.rows(list));
        assertEquals("小星星", OldScreens.text(list, 0, R.id.sing_name));
    }

    @Test
    public void songLibraryLoadsOnceTheCardIsBackAfterOpeningWithoutIt() {
        SongActivity menu = OldScreens.open(SongActivity.class);
        menu.findViewById(R.id.item_pic_book).performClick();
        // Storage is unmounted only while the library opens, so its first load runs without the
        // card; it is mounted again before the footer is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ListView list = OldScreens.open(PicBookListActivity.class, shadowOf(menu).getNextStartedActivity()).findViewById(R.id.list_listView);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The footer is the adapter's last position; clicking it makes the list load again, now
        // with storage back.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: load more
        assertEquals(2, OldScreens.rows(list));
    }

    @Test
    public void searchShowsTheHotWordsAndOneOpensMyBooks() {
        // With these platform, tag and type extras the search box must show the picture-book hint.
        SearchActivity a = OldScreens.open(SearchActivity.class, new Intent().putExtra("platform", 3).putExtra("tag", 1).putExtra("type", 0));
        assertEquals("绘本", a.<EditText>findViewById(R.id.title_search).getHint().toString());
        ViewGroup hot = a.findViewById(R.id.hotkey_flowlayout);
        // The hot words arrive in the background, so this waits until both chips are in the
        // layout.
        waitFor(() -> hot.getChildCount() == 2);
        hot.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The tapped chip's word is passed on as searchVal to the result list.
        assertEquals("毛毛虫", next.getStringExtra("searchVal"));
        ListView list = OldScreens.open(MyPicBookListActivity.class, next).findViewById(R.id.list_listView);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("好饿的毛毛虫", OldScreens.text(list, 0, R.id.sing_name));
    }

    @Test
    public void recordedSongsListWhatWasSungAndTheCompetitionRecordsAgain() {
        UserRecord r = new UserRecord();
        r.setName("小星星");
        r.setSong_path("/sdcard/601.amr");
        r.setPoint("88");
        // DBManager is opened before add and closed after it; add gets 1, the same number both
        // recording screens below get as their platform extra.
        DBManager db = new DBManager(org.robolectric.RuntimeEnvironment.getApplication());
        db.openDB();
        db.add(r, 1);
        db.closeDB();
        assertEquals("小星星", OldScreens.text(OldScreens.open(SongRecordedActivity.class, new Intent().putExtra("platform", 1)).findViewById(R.id.recordlist_listView), 0, R.id.sing_name));
        ListView upload = OldScreens.open(RecordedSongActivity.class, new Intent().putExtra("platform", 1).putExtra("resId", "601")).findViewById(R.id.recordlist_listView);
        // The stored point "88" is shown with its unit suffix.
        assertEquals("88分", OldScreens.text(upload, 0, R.id.recordPoint));
        TogetherCompetitionActivity c = OldScreens.open(TogetherCompetitionActivity.class, new Intent().putExtra("resId", "601"));
        c.findViewById(R.id.re_recording).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(RePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("601", next.getStringExtra("resId"));
    }
}

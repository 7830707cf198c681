/*
 * Tests the science screens: the home opened from the teach tab, the same home opened for the
 * parents' books, and a library whose item shows its detail and takes a comment. Text on screen is
 * collected with SongTest.texts, and Intents are taken with PicBookTest.next. The comment test
 * checks the backend's JSON store under scienceComments directly.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.teach.science.ScienceDetailActivity;
import com.renlario.im.ui.teach.science.ScienceHomeActivity;
import com.renlario.im.ui.teach.science.ScienceLibraryDetailActivity;
import com.renlario.im.ui.teach.science.ScienceTypedLibraryActivity;
import com.renlario.im.vo.teach.science.ScienceLibraryVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Science: the teach tab's tiles open the science home (type "2") or the parents' books ("3"). */
@RunWith(RobolectricTestRunner.class)
public class ScienceTest {
    /**
     * Per-test shadow of the application; started Intents are read from it.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login.
        TestSupport.startServer();
    }

    @Test
    public void teacherOpensScienceHomeAndAType() {
        MyTeach teach = PicBookTest.teachTab("13800000002", "teacher123");
        shadowApp.clearNextStartedActivities();
        // The teach_layout_ddkc tile opens the science home; its type extra is not asserted here.
        teach.findViewById(R.id.teach_layout_ddkc).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(ScienceHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(ScienceHomeActivity.class, intent).setup().visible().get();
        // Waits for the first library title as the sign that the list has loaded.
        waitFor(() -> SongTest.texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("会跳舞的盐"));
        ListAdapter list = ((ListView) home.findViewById(R.id.xlv)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter also holds items that aren't ScienceLibraryVo, so only those are kept,
            // in adapter order.
            if (list.getItem(i) instanceof ScienceLibraryVo) titles.add(((ScienceLibraryVo) list.getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("会跳舞的盐", "小小机器人"), titles);
        // menu2 shows the second type, and clicking its layout opens that type's library list.
        assertEquals("机器人", ((TextView) home.findViewById(R.id.menu2)).getText().toString());

        home.findViewById(R.id.menu2_layout).performClick();
        Intent typed = PicBookTest.next(shadowApp);
        assertEquals(ScienceTypedLibraryActivity.class.getName(), typed.getComponent().getClassName());
    }

    /** A single type fills all four menu slots (the last type repeats). */
    @Test
    public void parentsBooksWithOneTypeRepeatItInTheMenu() {
        waitFor(com.renlario.im.ui.LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // KEY_EXTRA_TYPE of 3 switches the same screen to the parents' books.
        Activity home = Robolectric.buildActivity(ScienceHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScienceHomeActivity.class).putExtra("KEY_EXTRA_TYPE", "3")).setup().get();
        TextView menu4 = home.findViewById(R.id.menu4);
        // With one type, that type's name lands in menu4 too. Waiting on the last slot shows that
        // the whole menu has been filled.
        waitFor(() -> "亲子阅读".equals(menu4.getText().toString()));
        // The title follows the type extra rather than the default science title.
        assertEquals("家长宝典", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }

    /** A library lists its items and its summary; an item shows its detail and comments, and a
     * comment sent is kept. */
    @Test
    public void parentCommentsOnAnItemOfALibrary() {
        waitFor(com.renlario.im.ui.LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        // Started through the screen's own getStartIntent with the arguments as given.
        Activity library = Robolectric.buildActivity(ScienceLibraryDetailActivity.class,
                ScienceLibraryDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), "2", "1301")).setup().visible().get();
        // The list tab label carries the item count, so 列表(2) means two items have loaded.
        waitFor(() -> SongTest.texts(library.getWindow().getDecorView(), new ArrayList<>()).contains("列表(2)"));
        assertTrue(SongTest.texts(library.getWindow().getDecorView(), new ArrayList<>()).contains("盐粒跳起来"));
        ListView items = library.findViewById(R.id.xlv);
        shadowApp.clearNextStartedActivities();
        // The first item comes after the headers; here the row view itself takes the click.
        items.getAdapter().getView(items.getHeaderViewsCount(), null, items).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(ScienceDetailActivity.class.getName(), intent.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(ScienceDetailActivity.class, intent).setup().visible().get();
        waitFor(() -> SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("孩子们很喜欢"));
        // The play count arrives separately from the comments, so it gets its own wait.
        waitFor(() -> "13次播放".equals(((TextView) detail.findViewById(R.id.tv_play_count)).getText().toString()));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("回家也做了");
        // Sends the text set just above through the comment button.
        detail.findViewById(R.id.btn_comment).performClick();
        // The wait for two entries, with the new text at index 1, shows that one comment existed
        // before and the sent one was appended.
        waitFor(() -> server.BackendServer.db().getJSONArray("scienceComments").size() == 2);
        assertEquals("回家也做了", server.BackendServer.db().getJSONArray("scienceComments").getJSONObject(1).getString("content"));
    }
}
